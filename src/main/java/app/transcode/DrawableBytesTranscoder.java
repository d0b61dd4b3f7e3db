package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.Options;

/**
 * An {@link ResourceTranscoder} that converts arbitrary {@link Drawable}s into byte arrays.
 *
 * <p>Determines the type of the {@link Drawable} and then delegates to either the bitmap
 * transcoder or the GIF transcoder it was given.
 *
 * <p>If the {@link Drawable}'s type is not known or cannot be transcoded, returns {@code null}.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
  private final BitmapPool bitmapPool;
  private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
  private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

  public DrawableBytesTranscoder(
      BitmapPool bitmapPool,
      ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
      ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
    this.bitmapPool = bitmapPool;
    this.bitmapTranscoder = bitmapTranscoder;
    this.gifTranscoder = gifTranscoder;
  }

  @Override
  public Resource<byte[]> transcode(
      Resource<Drawable> toTranscode, Options options) {
    Drawable toConvert = toTranscode.get();

    // BitmapDrawable is tested first, then GifDrawable. Any other type yields null, so callers
    // must handle a null result.
    if (toConvert instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) toConvert;
      // A new resource is built around the drawable's Bitmap and the pool. The outer drawable
      // resource is not passed on.
      return bitmapTranscoder.transcode(
          BitmapResource.obtain(bitmapDrawable.getBitmap(), bitmapPool), options);
    } else if (toConvert instanceof GifDrawable) {
      return gifTranscoder.transcode(castToGifResource(toTranscode), options);
    } else {
      // We can't handle this data type, so return null;
      return null;
    }
  }

  /**
   * The raw-type hop changes only the generic type. The same resource object is returned, so
   * nothing is copied.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Resource<GifDrawable> castToGifResource(
      Resource<Drawable> resource) {
    // Only called once the drawable is known to be a GifDrawable.
    return (Resource<GifDrawable>) (Resource) resource;
  }
}
