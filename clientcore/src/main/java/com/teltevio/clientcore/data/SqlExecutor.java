/*
 * Queues database work on one daemon thread, so tasks run one at a time in submission order and
 * off the UI thread. Each task's session is opened around runAsync, committed on success and
 * closed, and only then is the outcome handed to the JavaFX thread.
 */
package com.teltevio.clientcore.data;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.utils.AsyncException;
import com.teltevio.commons.utils.ICallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database tasks one after the other on a worker thread, each in its own session; the
 * result or error is delivered on the JavaFX thread.
 */
public class SqlExecutor {

	/**
	 * Daemon, so pending work does not keep the JVM from exiting.
	 */
	private static final ExecutorService _worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SqlExecutor");
		t.setDaemon(true);
		return t;
	});

	public static <T> void run(BasicSqlTask<T> task) {
		_worker.execute(() -> {
			ITransactionManager transactionManager = AppComponents.getTransactionManager();
			T result;
			try (ITransactionManager.DBTransaction t = task.inTransaction()
					? transactionManager.openTransactionSession() : transactionManager.openAutoCommitSession()) {
				result = task.runAsync();
				// Reached only when runAsync returns; on a throw, commit is skipped and the
				// session is closed before the catch runs.
				transactionManager.commit();
			} catch (Throwable e) {
				Logger.error(e);
				AsyncException error = new AsyncException(e);
				AppComponents.getPlatformServices().runOnUIThread(() -> task.onError(error));
				return;
			}
			AppComponents.getPlatformServices().runOnUIThread(() -> task.onResult(result));
		});
	}

	public static <T> void run(Callable<T> task, ICallback<T> resultCallback) {
		run(new SqlTask<>(task, resultCallback));
	}
}
