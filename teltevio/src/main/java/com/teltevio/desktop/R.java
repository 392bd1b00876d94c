package com.teltevio.desktop;

import com.teltevio.clientcore.ClientCoreRes;

/**
 * Resources
 */
public class R {

	public static String text(String resourceId) {
		return ClientCoreRes.text(resourceId);
	}

	public static String plural(String resourceId, int amount) {

		if (amount == 1) {
			return text(resourceId + ".1");
		} else if (amount > 1) {
			return text(resourceId + ".2");
		}

		return null;
	}
}
