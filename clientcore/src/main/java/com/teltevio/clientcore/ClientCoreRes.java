package com.teltevio.clientcore;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Texts of the program, read once from clientcore_<language>.properties when the default locale's
 * language has such a file, else from clientcore.properties (UTF-8).
 */
public class ClientCoreRes {

	private static ResourceBundle _res;

	static {
		String fileName = "clientcore_" + Locale.getDefault().getLanguage() + ".properties";
		if (ClientCoreRes.class.getClassLoader().getResource(fileName) == null) {
			fileName = "clientcore.properties";
		}
		try (InputStream stream = ClientCoreRes.class.getClassLoader().getResourceAsStream(fileName)) {
			_res = new PropertyResourceBundle(new InputStreamReader(stream, StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String text(String id) {
		return _res.getString(id);
	}
}
