package com.teltevio.clientcore.web;

import com.google.common.eventbus.EventBus;

/**
 * Delivers each event to the subscribers on the posting thread, before post returns.
 */
public class WebModuleEventBus implements IWebModuleEventBus {

    private final EventBus _eventBus = new EventBus("web");

    public WebModuleEventBus() {
    }

    @Override
    public void register(Object subscriber) {
        _eventBus.register(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        try {
            _eventBus.unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
            // Unregistering an object that never registered leaves nothing to do.
        }
    }

    @Override
    public void post(Object event) {
        _eventBus.post(event);
    }
}
