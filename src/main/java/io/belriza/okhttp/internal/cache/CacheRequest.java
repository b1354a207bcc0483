package io.belriza.okhttp.internal.cache;

import io.belriza.okio.Sink;

/** An in-flight request to populate the cache.  */
public interface CacheRequest {
  /** Returns the stream to which the HTTP response body should be written. */
  Sink body();

  /**
   * Aborts this request.
   */
  void abort();
}
