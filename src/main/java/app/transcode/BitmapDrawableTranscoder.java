package app.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import engine.DataFetcher;

import bitmap.DrawableResources;

import util.Preconditions;

import load.LoadOptions;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.Bitmap}s into {@link
 * android.graphics.drawable.BitmapDrawable}s using a {@link android.content.res.Resources} object.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
  private final Resources resources;

  public BitmapDrawableTranscoder(Resources resources) {
    // The Resources are checked once here and reused for every transcode.
    this.resources = Preconditions.checkNotNull(resources);
  }

  @Override
  public DataFetcher<BitmapDrawable> transcode(
      DataFetcher<Bitmap> toTranscode, LoadOptions options) {
    // The bitmap fetcher is handed over as is; no pixels are copied here.
    return DrawableResources.obtain(resources, toTranscode);
  }
}
