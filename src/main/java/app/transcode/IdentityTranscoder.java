package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * An {@link ResourceTranscoder} that does not transform the given {@link Resource}.
 *
 * @param <Z> The type of the resource.
 */
public class IdentityTranscoder<Z> implements ResourceTranscoder<Z, Z> {
  /**
   * One shared instance serves every type. The unchecked cast in get holds because transcode
   * returns its argument unchanged.
   */
  private static final IdentityTranscoder<?> IDENTITY = new IdentityTranscoder<Object>();

  @SuppressWarnings("unchecked")
  public static <Z> ResourceTranscoder<Z, Z> get() {
    return (ResourceTranscoder<Z, Z>) IDENTITY;
  }

  @Override
  public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
    return toTranscode;
  }
}
