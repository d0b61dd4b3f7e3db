package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.Options;

import java.nio.ByteBuffer;

/**
 * A {@link ResourceTranscoder} that converts {@link GifDrawable} into byte arrays using {@link
 * ByteBuffer} for storing the actual bytes.
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
  @Override
  public Resource<byte[]> transcode(
      Resource<GifDrawable> toTranscode, Options options) {
    GifDrawable gifData = toTranscode.get();
    // The bytes come from the drawable's existing buffer, not from re-encoding frames. The input
    // resource is not recycled here.
    ByteBuffer byteBuffer = gifData.getBuffer();
    return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
  }
}
