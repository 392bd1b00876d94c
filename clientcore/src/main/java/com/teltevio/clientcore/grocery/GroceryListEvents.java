package com.teltevio.clientcore.grocery;

/**
 * Events about the grocery list, posted on the app bus.
 */
public class GroceryListEvents {

	public static class GroceryListClearedEvent {
	}
}
