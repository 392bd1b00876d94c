/*
 * Callback run before the application quits.
 */
package com.teltevio.desktop;

public interface IApplicationListener {
    public void onBeforeApplicationQuit();
}
