package com.teltevio.clientcore.data;

/**
 * Opens a database session bound to the calling thread. When the thread already has one, the
 * returned DBTransaction joins it and its close leaves it open.
 */
public interface ITransactionManager {

	DBTransaction openAutoCommitSession();

	DBTransaction openTransactionSession();

	void commit();

	interface DBTransaction extends AutoCloseable {
	}
}
