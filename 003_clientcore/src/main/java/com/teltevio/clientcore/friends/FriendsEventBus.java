package com.teltevio.clientcore.friends;

import com.google.common.eventbus.EventBus;

/**
 * Guava bus of the friends module; events are delivered on the posting thread.
 */
public class FriendsEventBus implements IFriendsEventBus {

	private final EventBus _bus = new EventBus("friends");

	@Override
	public void register(Object listener) {
		_bus.register(listener);
	}

	@Override
	public void unregister(Object listener) {
		try {
			_bus.unregister(listener);
		}
		catch (IllegalArgumentException e) {
			// was not registered
		}
	}

	@Override
	public void post(Object event) {
		_bus.post(event);
	}
}
