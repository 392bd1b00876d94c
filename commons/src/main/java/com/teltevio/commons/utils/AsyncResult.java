package com.teltevio.commons.utils;

/**
 * The outcome of an asynchronous call, a result or an error, as ResultCallback names it. Nothing
 * in the program builds or reads one.
 */
public final class AsyncResult<T, E extends Exception> {
}
