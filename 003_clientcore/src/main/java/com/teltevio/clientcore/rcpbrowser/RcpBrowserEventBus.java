package com.teltevio.clientcore.rcpbrowser;

import com.google.common.eventbus.EventBus;

/**
 * Guava event bus; events are delivered on the thread that posts them.
 */
public class RcpBrowserEventBus implements IRcpBrowserEventBus {

	private final EventBus _eventBus = new EventBus("rcpbrowser");

	@Override
	public void register(Object subscriber) {
		_eventBus.register(subscriber);
	}

	@Override
	public void unregister(Object subscriber) {
		// Objects that were never registered are tolerated.
		try {
			_eventBus.unregister(subscriber);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	@Override
	public void post(Object event) {
		_eventBus.post(event);
	}
}
