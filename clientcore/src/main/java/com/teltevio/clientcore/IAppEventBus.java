package com.teltevio.clientcore;

/**
 * Application-wide event bus. Subscribers mark their handlers with Guava's @Subscribe.
 */
public interface IAppEventBus {

	void register(Object subscriber);

	void unregister(Object subscriber);

	void post(Object event);
}
