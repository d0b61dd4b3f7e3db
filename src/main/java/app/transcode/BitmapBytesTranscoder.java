package app.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import com.bumptech.glide.load.Options;

import java.io.ByteArrayOutputStream;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.Bitmap}s into byte arrays using
 * {@link android.graphics.Bitmap#compress(android.graphics.Bitmap.CompressFormat, int,
 * java.io.OutputStream)}.
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
  private final Bitmap.CompressFormat compressFormat;
  private final int quality;

  /**
   * Equivalent to calling {@link
   * #BitmapBytesTranscoder(android.graphics.Bitmap.CompressFormat, int)} with {@link
   * android.graphics.Bitmap.CompressFormat#JPEG} and 100 for quality.
   */
  public BitmapBytesTranscoder() {
    this(Bitmap.CompressFormat.JPEG, 100);
  }

  /**
   * Constructor for BitmapBytesTranscoder that accepts a {@link android.graphics.Bitmap.CompressFormat} and
   * quality passed to {@link #transcode(Resource, Options)}.
   *
   * @param compressFormat The format to use: {@link android.graphics.Bitmap.CompressFormat#JPEG}, {@link
   *                       android.graphics.Bitmap.CompressFormat#PNG}, or {@link android.graphics.Bitmap.CompressFormat#WEBP}.
   * @param quality        A value from 0 to 100 where quality is approximately a percentage of
   *                       compression quality.
   */
  public BitmapBytesTranscoder(Bitmap.CompressFormat compressFormat, int quality) {
    this.compressFormat = compressFormat;
    this.quality = quality;
  }

  @Override
  public Resource<byte[]> transcode(
      Resource<Bitmap> bitmap, Options options) {
    // The stream grows as compress writes, and toByteArray copies out only the bytes written.
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    bitmap.get().compress(compressFormat, quality, os);
    // The input is recycled as soon as it has been compressed, so callers must not use the given
    // resource after transcode returns.
    bitmap.recycle();
    return new BytesResource(os.toByteArray());
  }
}
