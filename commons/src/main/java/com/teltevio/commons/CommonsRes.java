/*
 * Loads a UTF-8 properties bundle once, when the class is initialised, and serves text lookups by
 * key. The French file is chosen only when the default locale's language is exactly "fr"; any
 * other language gets the base file.
 */
package com.teltevio.commons;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class CommonsRes {
	
	private static ResourceBundle _res;
	
	static {
		
		String fileName = "commons.properties";
		
		String lang = Locale.getDefault().getLanguage();
		
		if (lang.equals("fr"))
			fileName = "commons_fr.properties";
			
		try (InputStream stream = CommonsRes.class.getClassLoader().getResourceAsStream(fileName)) {
		    InputStreamReader isr = new InputStreamReader(stream, "UTF-8");
		    _res = new PropertyResourceBundle(isr);
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	public static String text(String id) {
		
		return _res.getString(id);
	}
	
	/**
	 * Picks the key suffix from the amount: 1 reads id+".1" and 2 or more reads id+".2". Zero and
	 * negative amounts return null without a lookup.
	 */
	public static String plural(String id, int amount) {

		if (amount == 1)
			return text(id+".1");
		
		if (amount > 1)
			return text(id+".2");
		
		return null;
	}
}
