package com.teltevio.commons.utils;

/**
 * The failure of an asynchronous task, wrapping its cause.
 */
public class AsyncException extends Exception {

   public AsyncException(Throwable cause) {
      super(cause);
   }

   public AsyncException(String message, Throwable cause) {
      super(message, cause);
   }
}
