package com.teltevio.clientcore.web;

/**
 * Bus of the web module: subscribers have Guava @Subscribe methods.
 */
public interface IWebModuleEventBus {

    void register(Object subscriber);

    void unregister(Object subscriber);

    void post(Object event);
}
