package com.teltevio.clientcore.friends;

/**
 * Bus of the friends module (FriendsEvents, search results).
 */
public interface IFriendsEventBus {

	void register(Object listener);

	void unregister(Object listener);

	void post(Object event);
}
