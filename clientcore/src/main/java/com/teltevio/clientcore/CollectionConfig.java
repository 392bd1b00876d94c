/*
 * Answers a collection setting by key: each get opens an auto-commit session from the transaction
 * manager, reads the value through the config DAO inside it, and closes the session when the try
 * block ends, even if the read throws.
 */
package com.teltevio.clientcore;

import com.teltevio.clientcore.data.ITransactionManager;
import com.teltevio.clientcore.data.ibatis.IConfigDAO;

/**
 * Reads the collection's settings from its database, in a session of its own.
 */
public class CollectionConfig implements ICollectionConfig {

	private final IConfigDAO _configDAO;
	private final ITransactionManager _transactionManager;

	public CollectionConfig(IConfigDAO configDAO, ITransactionManager transactionManager) {
		_configDAO = configDAO;
		_transactionManager = transactionManager;
	}

	@Override
	public String get(String key) throws Exception {
		try (ITransactionManager.DBTransaction session = _transactionManager.openAutoCommitSession()) {
			return _configDAO.get(key);
		}
	}
}
