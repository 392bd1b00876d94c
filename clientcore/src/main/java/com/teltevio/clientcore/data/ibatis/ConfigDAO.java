/*
 * Reads and writes CONFIG rows by key in the calling thread's session; set sends the key and the
 * value in one map to the Config.merge statement.
 */
package com.teltevio.clientcore.data.ibatis;

import java.util.HashMap;
import java.util.Map;

public class ConfigDAO implements IConfigDAO {

	@Override
	public String get(String key) {
		return MyBatis.getSession().selectOne("Config.select", key);
	}

	@Override
	public void set(String key, String value) {
		Map<String, Object> params = new HashMap<>();
		params.put("key", key);
		params.put("value", value);
		MyBatis.getSession().update("Config.merge", params);
	}
}
