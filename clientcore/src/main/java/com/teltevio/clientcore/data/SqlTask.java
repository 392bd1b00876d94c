/*
 * Adapts a Callable and optional callbacks to BasicSqlTask, choosing a transaction or auto-commit
 * once, at construction. The body, the result callback and the error callback can be set through
 * the constructors or the setters before the task is run.
 */
package com.teltevio.clientcore.data;

import com.teltevio.clientcore.IErrorHandler;
import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.utils.AsyncException;
import com.teltevio.commons.utils.ICallback;

import java.util.concurrent.Callable;

/**
 * A BasicSqlTask built from a body and callbacks. With an error message and no error callback, a
 * failure is shown to the user with that message.
 */
public class SqlTask<T> extends BasicSqlTask<T> {

	private final boolean _inTransaction;
	private String _errorMessage;
	/**
	 * Must be set before SqlExecutor runs the task: runAsync calls it directly, and a missing body
	 * ends in onError.
	 */
	private Callable<T> _task;
	private ICallback<T> _resultCallback;
	private ICallback<Throwable> _errorCallback;

	public SqlTask() {
		// Default: one transaction per task.
		this(true);
	}

	/**
	 * @param inTransaction false runs the body in an auto-commit session
	 */
	public SqlTask(boolean inTransaction) {
		_inTransaction = inTransaction;
	}

	public SqlTask(String errorMessage, Callable<T> task) {
		this(true);
		_errorMessage = errorMessage;
		_task = task;
	}

	public SqlTask(Callable<T> task, ICallback<T> resultCallback) {
		this(true);
		_task = task;
		_resultCallback = resultCallback;
	}

	public void setTask(Callable<T> task) {
		_task = task;
	}

	public void setResultCallback(ICallback<T> resultCallback) {
		_resultCallback = resultCallback;
	}

	public void setErrorCallback(ICallback<Throwable> errorCallback) {
		_errorCallback = errorCallback;
	}

	@Override
	public T runAsync() throws Exception {
		return _task.call();
	}

	@Override
	public void onResult(T result) {
		// With no result callback, the result is dropped.
		if (_resultCallback != null) {
			_resultCallback.call(result);
		}
	}

	@Override
	public void onError(AsyncException e) {
		// An error callback takes precedence over any message and gets the wrapper's cause, not
		// the AsyncException itself.
		if (_errorCallback != null) {
			_errorCallback.call(e.getCause());
		} else {
			IErrorHandler errorHandler = AppComponents.getErrorHandler();
			if (_errorMessage != null) {
				errorHandler.showErrorMessage(_errorMessage, e);
			} else {
				errorHandler.showGenericErrorMessage(e);
			}
		}
	}

	@Override
	boolean inTransaction() {
		return _inTransaction;
	}
}
