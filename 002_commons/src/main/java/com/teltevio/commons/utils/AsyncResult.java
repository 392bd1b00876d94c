package com.teltevio.commons.utils;

/**
 * The outcome of an asynchronous call: either a result or an error.
 */
public final class AsyncResult<T, E extends Exception> {
   private final T _result;
   private final E _error;

   private AsyncResult(T result, E error) {
      _result = result;
      _error = error;
   }

   public static <T, E extends Exception> AsyncResult<T, E> ofResult(T result) {
      return new AsyncResult<>(result, null);
   }

   public static <T, E extends Exception> AsyncResult<T, E> ofError(E error) {
      return new AsyncResult<>(null, error);
   }

   public boolean isSuccess() {
      return _error == null;
   }

   public T getResult() {
      return _result;
   }

   public E getError() {
      return _error;
   }
}
