package com.teltevio.clientcore.rcpbrowser;

/**
 * Marks the events of the recipe browser bus.
 */
public interface IRcpBrowserEvent {
}
