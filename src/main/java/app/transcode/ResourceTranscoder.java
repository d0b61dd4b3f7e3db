package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * Converts a {@link Resource} of one type of resource into one of another type.
 *
 * @param <Z> The resource type to convert from.
 * @param <R> The resource type to convert to.
 */
public interface ResourceTranscoder<Z, R> {
  /**
   * Returns a resource containing the transcoded data wrapping the given resource. The returned
   * resource may be the same as the given resource if no transcoding was required.
   *
   * @param toTranscode The {@link Resource} to transcode the data from.
   * @param options     The load options to use to configure the transcoding.
   */
  Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
