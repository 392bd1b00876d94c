package com.teltevio.commons.utils;

/**
 * Receives a single value.
 */
@FunctionalInterface
public interface ICallback<T> {
   void call(T value);
}
