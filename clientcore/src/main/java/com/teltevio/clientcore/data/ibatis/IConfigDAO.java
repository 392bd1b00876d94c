package com.teltevio.clientcore.data.ibatis;

/**
 * Key/value settings of the open collection (CONFIG table). Calls run in the session bound to
 * the calling thread.
 */
public interface IConfigDAO {

	/** Null when the key is not set. */
	String get(String key);

	void set(String key, String value);
}
