package com.teltevio.clientcore;

/**
 * Marker for the events posted on the application event bus.
 */
public interface IAppEvent {
}
