package com.teltevio.clientcore.rcpbrowser;

import com.teltevio.clientcore.GuavaEventBus;

/**
 * The rcpbrowser module's event bus; events are delivered on the posting thread.
 */
public class RcpBrowserEventBus extends GuavaEventBus implements IRcpBrowserEventBus {

	public RcpBrowserEventBus() {
		super("rcpbrowser");
	}
}
