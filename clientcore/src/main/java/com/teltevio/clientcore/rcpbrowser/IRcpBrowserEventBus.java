package com.teltevio.clientcore.rcpbrowser;

/**
 * The recipe browser's event bus. Subscribers mark their handlers with Guava's @Subscribe.
 */
public interface IRcpBrowserEventBus {

	void register(Object subscriber);

	void unregister(Object subscriber);

	void post(Object event);
}
