package app.transcode;

import engine.DataFetcher;

import bytes.BytesResource;

import gif.GifDrawable;

import util.ByteBufferUtil;

import load.LoadOptions;

import java.nio.ByteBuffer;

/**
 * A {@link ResourceTranscoder} that converts {@link GifDrawable} into byte arrays using {@link
 * ByteBuffer} for storing the actual bytes.
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
  @Override
  public DataFetcher<byte[]> transcode(
      DataFetcher<GifDrawable> toTranscode, LoadOptions options) {
    GifDrawable gifData = toTranscode.get();
    // The bytes come from the drawable's existing buffer, not from re-encoding frames. The input
    // fetcher is not recycled here.
    ByteBuffer byteBuffer = gifData.getBuffer();
    return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
  }
}
