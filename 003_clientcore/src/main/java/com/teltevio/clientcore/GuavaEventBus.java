package com.teltevio.clientcore;

import com.google.common.eventbus.EventBus;

/**
 * Guava event bus behind the program's buses; events are delivered on the posting thread.
 */
public class GuavaEventBus {

	protected final EventBus _eventBus;

	public GuavaEventBus(String name) {
		_eventBus = new EventBus(name);
	}

	public void register(Object subscriber) {
		_eventBus.register(subscriber);
	}

	public void unregister(Object subscriber) {
		// Objects that were never registered are tolerated.
		try {
			_eventBus.unregister(subscriber);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	public void post(Object event) {
		_eventBus.post(event);
	}
}
