/*
 * Unzips only the first entry of an in-memory ZIP archive into a String decoded with the platform
 * default charset, copying 4096 bytes at a time. Any exception, such as a malformed archive or
 * null input, yields null.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

class ZipUtils {
    static String unzipToString(final byte[] input) {
        try {
            InputStream inputStream = new ByteArrayInputStream(input);
            ZipInputStream zipStream = new ZipInputStream(inputStream);
            zipStream.getNextEntry();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int size;
            while ((size = zipStream.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, size);
            }
            zipStream.close();
            return new String(output.toByteArray());
        } catch (Exception ignored) {
            return null;
        }
    }
}
