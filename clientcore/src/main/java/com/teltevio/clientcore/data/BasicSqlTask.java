package com.teltevio.clientcore.data;

import com.teltevio.commons.utils.AsyncException;

/**
 * A database task for SqlExecutor: runAsync runs on a worker thread inside a session bound to
 * that thread, then onResult or onError runs on the JavaFX thread.
 */
public abstract class BasicSqlTask<T> {

	public abstract T runAsync() throws Exception;

	public void onResult(T result) {
	}

	public void onError(AsyncException e) {
	}

	/**
	 * True: the task runs in one transaction, committed when runAsync returns. False: every
	 * statement commits at once.
	 */
	boolean inTransaction() {
		return true;
	}
}
