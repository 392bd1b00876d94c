package com.teltevio.clientcore;

/**
 * Key/value settings stored in the open collection.
 */
public interface ICollectionConfig {

	/** @return the value stored for the key, null when none. */
	String get(String key) throws Exception;
}
