package com.teltevio.clientcore.web;

import com.teltevio.clientcore.GuavaEventBus;

/**
 * The web module's event bus; events are delivered on the posting thread.
 */
public class WebModuleEventBus extends GuavaEventBus implements IWebModuleEventBus {

	public WebModuleEventBus() {
		super("web");
	}
}
