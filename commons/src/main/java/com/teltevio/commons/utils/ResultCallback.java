package com.teltevio.commons.utils;

/**
 * Result callback
 *
 * @param <T> result
 */
@FunctionalInterface
public interface ResultCallback<T> {
   /**
    * Receives the outcome of an asynchronous call, with failures typed as AsyncException.
    */
   void onResult(final AsyncResult<T, AsyncException> asyncResult);
}
