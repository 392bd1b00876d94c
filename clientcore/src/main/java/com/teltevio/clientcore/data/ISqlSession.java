package com.teltevio.clientcore.data;

/**
 * A database session bound to the thread that opened it (see ITransactionManager). Registered
 * in the global container; no member of it is called.
 */
public interface ISqlSession {
}
