package app.transcode;

import engine.DataFetcher;

import load.LoadOptions;

/**
 * Converts a {@link DataFetcher} of one type of resource into one of another type.
 *
 * @param <Z> The resource type to convert from.
 * @param <R> The resource type to convert to.
 */
public interface ResourceTranscoder<Z, R> {
  /**
   * Returns a resource containing the transcoded data wrapping the given resource. The returned
   * resource may be the same as the given resource if no transcoding was required.
   *
   * @param toTranscode The {@link DataFetcher} to transcode the data from.
   * @param options     The load options to use to configure the transcoding.
   */
  DataFetcher<R> transcode(DataFetcher<Z> toTranscode, LoadOptions options);
}
