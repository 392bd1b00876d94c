package com.teltevio.clientcore.web;

/**
 * Marker of the events posted on the web module bus.
 */
public interface IWebModuleEvent {
}
