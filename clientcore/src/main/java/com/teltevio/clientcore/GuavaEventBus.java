package com.teltevio.clientcore;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Guava event bus behind the program's buses; events are delivered on the posting thread, at once,
 * even from a handler that waits in a dialog (a plain EventBus would hold them until it returns).
 */
public class GuavaEventBus {

	protected final EventBus _eventBus;

	public GuavaEventBus(String name) {
		_eventBus = new AsyncEventBus(name, MoreExecutors.directExecutor());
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
