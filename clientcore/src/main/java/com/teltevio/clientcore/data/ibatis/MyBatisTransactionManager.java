package com.teltevio.clientcore.data.ibatis;

import com.teltevio.clientcore.data.ITransactionManager;

/**
 * Opens MyBatis sessions on the calling thread. A thread that already has a session keeps it: the
 * DBTransaction returned then leaves it open on close.
 */
public class MyBatisTransactionManager implements ITransactionManager {

	private static final DBTransaction JOINED = () -> {
		// the session belongs to whoever opened it
	};

	@Override
	public DBTransaction openAutoCommitSession() {
		if (MyBatis.hasSession()) {
			return JOINED;
		}
		MyBatis.openAutoCommitSession();
		return MyBatis::closeSession;
	}

	@Override
	public DBTransaction openTransactionSession() {
		if (MyBatis.hasSession()) {
			return JOINED;
		}
		MyBatis.openTransactionSession();
		return MyBatis::closeSession;
	}

	@Override
	public void commit() {
		MyBatis.commit();
	}
}
