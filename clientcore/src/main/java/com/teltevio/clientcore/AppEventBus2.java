package com.teltevio.clientcore;

/**
 * Event bus whose handlers always run on the UI thread: a post from another thread is
 * handed to the UI thread, a post from the UI thread is delivered at once.
 */
public class AppEventBus2 extends GuavaEventBus implements IAppEventBus {

	private final IPlatformSpecificServices _platform;

	public AppEventBus2(IPlatformSpecificServices platform) {
		super("app");
		_platform = platform;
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
