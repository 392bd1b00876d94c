package com.teltevio.commons.utils;

/**
 * Subclasses supply run(). The listener and both callbacks stay null until their setters are
 * called.
 */
public abstract class MonitorableTask implements Runnable {

   /**
    * Called on progress.
    */
   @FunctionalInterface
   public interface IProgressListener {

      /**
       * @param percent percent(0.0-1.0)
       * @param message progression message.
       * @param sender task that report progress.
       */
      void onProgress(float percent, String message, MonitorableTask sender);

   }
   
   /**
    * Called on completion
    *
    */
   @FunctionalInterface
   public interface ICompletedCallback {
      /**
       * @param success true for success.
       */
      void onCompleted(boolean success);
   }
   
   /**
    * Called in case of failure.
    *
    */
   @FunctionalInterface
   public interface IErrorCallback {
      /**
       * @param e exception.
       */
      void onFail(Exception e);
   }
   
   protected volatile boolean _cancel;
   protected IProgressListener _progressListener;
   protected ICompletedCallback _callback;
   protected IErrorCallback _errorCallback;
   

   public void setProgressListener(final IProgressListener progressListener) {
      _progressListener = progressListener;
   }

   public void setCallback(final ICompletedCallback callback) {
      _callback = callback;

   }
   
   public void setErrorCallback(final IErrorCallback errorCallback) {
      _errorCallback = errorCallback;

   }
   
   /**
    * Start this task inside a new thread
    */
   public void start() {
      // The thread is named after the concrete subclass so it can be told apart from others. Each
      // call starts another thread on this same instance.
      final Thread t = new Thread(this, getClass().getName());
      t.start();

   }

   /**
    * Cancels this task.
    */
   public void cancel() {
      // This only sets a flag and never interrupts the thread. run() must check isCancelled() to
      // stop early.
      _cancel = true;

   }

   /**
    * @return Is this task cancelled
    */
   public boolean isCancelled() {
      return _cancel;

   }
}
