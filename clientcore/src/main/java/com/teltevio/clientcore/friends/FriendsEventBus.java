package com.teltevio.clientcore.friends;

import com.teltevio.clientcore.GuavaEventBus;

/**
 * The friends module's event bus; events are delivered on the posting thread.
 */
public class FriendsEventBus extends GuavaEventBus implements IFriendsEventBus {

	public FriendsEventBus() {
		super("friends");
	}
}
