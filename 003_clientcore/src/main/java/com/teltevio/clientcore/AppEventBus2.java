package com.teltevio.clientcore;

import com.google.common.eventbus.EventBus;

/**
 * Guava event bus whose handlers always run on the UI thread: a post from another thread is
 * handed to the UI thread, a post from the UI thread is delivered at once.
 */
public class AppEventBus2 implements IAppEventBus {

	private final EventBus _eventBus = new EventBus("app");
	private final IPlatformSpecificServices _platform;

	public AppEventBus2(IPlatformSpecificServices platform) {
		_platform = platform;
	}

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
		if (_platform.isUIThread()) {
			_eventBus.post(event);
		} else {
			_platform.runOnUIThread(() -> _eventBus.post(event));
		}
	}
}
