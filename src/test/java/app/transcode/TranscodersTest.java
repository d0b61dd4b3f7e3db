/*
 * Runs each resource transcoder on real Android graphics objects: bitmap to bytes, bitmap to
 * drawable, drawable to bytes by dispatch, GIF to bytes, and identity. The helpers bitmap() and
 * gif() build the inputs from a pool and application context that are shared by one test instance.
 * Results are checked in one of three ways: by decoding the bytes back, by the identity of the
 * wrapped objects, or against the GIF byte array the drawable was read from.
 */
package app.transcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies working Android classes on the JVM, so Bitmap, BitmapFactory and Base64
 * behave as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscodersTest {

    /** A 1x1 GIF. */
    private static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", 0);

    /** Puts recycle the bitmap, so a recycled input shows as a recycled bitmap. */
    private final BitmapPool pool = new BitmapPoolAdapter();
    /**
     * Supplies the Resources for the bitmap drawables and the context for the GifDrawable.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private Bitmap bitmap() {
        // A 4x3 ARGB bitmap; the unequal sides let a test tell width from height after decoding.
        return Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
    }

    /** F4: a bitmap becomes compressed bytes that decode back, and the input is recycled. */
    @Test
    public void bitmapToBytesRecyclesInput() {
        Bitmap bitmap = bitmap();
        byte[] bytes = new BitmapBytesTranscoder()
                .transcode(BitmapResource.obtain(bitmap, pool), new Options()).get();
        // Decoding the bytes back shows they hold a complete compressed image of the original
        // size.
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(4, decoded.getWidth());
        assertEquals(3, decoded.getHeight());
        // After transcoding, the input bitmap is recycled, so a caller must not draw it again.
        assertTrue(bitmap.isRecycled());
    }

    /** F5: the drawable wraps the same bitmap, no pixel copy. */
    @Test
    public void bitmapToDrawable() {
        Bitmap bitmap = bitmap();
        BitmapDrawable drawable = new BitmapDrawableTranscoder(context.getResources())
                .transcode(BitmapResource.obtain(bitmap, pool), new Options()).get();
        // The drawable holds the very bitmap the resource wrapped.
        assertSame(bitmap, drawable.getBitmap());
    }

    /** F6: a bitmap drawable goes to the bitmap transcoder, a GIF to the GIF one, others give null. */
    @Test
    public void drawableToBytesPicksTheTranscoder() {
        // The dispatcher receives the pool together with the two transcoders it chooses between by
        // drawable type.
        DrawableBytesTranscoder transcoder = new DrawableBytesTranscoder(
                pool, new BitmapBytesTranscoder(), new GifDrawableBytesTranscoder());
        Bitmap bitmap = bitmap();
        byte[] bytes = transcoder.transcode(drawable(new BitmapDrawable(context.getResources(), bitmap)),
                new Options()).get();
        // A width of 4 confirms the bytes came from the 4x3 bitmap inside the drawable.
        assertEquals(4, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
        assertArrayEquals(GIF, transcoder.transcode(drawable(gif()), new Options()).get());
        // A ColorDrawable is neither kind, so transcode itself returns null rather than a resource
        // holding null.
        assertNull(transcoder.transcode(drawable(new ColorDrawable()), new Options()));
    }

    /** F7: a GIF gives its own bytes. */
    @Test
    public void gifToBytes() {
        assertArrayEquals(GIF, new GifDrawableBytesTranscoder()
                .transcode(new SimpleResource<>(gif()), new Options()).get());
    }

    /** F8: the identity transcoder hands back its input. */
    @Test
    public void identity() {
        Resource<String> resource = new SimpleResource<>("cart");
        // The same Resource object comes back, not a new one wrapping the same string.
        assertSame(resource, IdentityTranscoder.<String>get().transcode(resource, new Options()));
    }

    private GifDrawable gif() {
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(pool));
        // The decoder reads the GIF array, and the GIF tests compare their output with that same
        // array.
        decoder.read(GIF);
        // The target frame size is 1x1, matching the image, and a fresh 4x3 bitmap serves as the
        // first frame.
        return new GifDrawable(context, decoder, UnitTransformation.<Bitmap>get(), 1, 1, bitmap());
    }

    private static Resource<Drawable> drawable(Drawable drawable) {
        return new SimpleResource<>(drawable);
    }
}
