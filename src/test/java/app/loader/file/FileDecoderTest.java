package app.loader.file;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.load.Options;

import java.io.File;

import org.junit.Test;

public class FileDecoderTest {

    /** F9: every File is handled and decodes to a resource of that same File. */
    @Test
    public void decodesFileToItself() {
        File file = new File("cart.jpg");
        FileDecoder decoder = new FileDecoder();
        assertTrue(decoder.handles(file, new Options()));
        assertSame(file, decoder.decode(file, 10, 10, new Options()).get());
    }
}
