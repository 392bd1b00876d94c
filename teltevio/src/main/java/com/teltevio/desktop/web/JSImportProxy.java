/*
 * Passes the three image callbacks on to a listener held only weakly, so the proxy does not keep
 * the listener reachable. Once the listener is collected, each call is silently dropped; log
 * prints to standard output.
 */
package com.teltevio.desktop.web;

import java.lang.ref.WeakReference;

public class JSImportProxy implements  IJSMessageListener {

    private WeakReference<IJSMessageListener> _listener;


    public JSImportProxy(IJSMessageListener listener) {
        _listener = new WeakReference<>(listener);
    }

    public void onMouseEnterImage(int imageId ,String url, int offsetLeft, int offsetTop, int offsetWidth, int offsetHeight, int scrollTop) {
        // The reference is read once into a local, so the listener cannot be collected between the
        // null check and the call.
        IJSMessageListener listener = _listener.get();
        if (listener != null) {
            listener.onMouseEnterImage(imageId, url, offsetLeft, offsetTop, offsetWidth, offsetHeight, scrollTop);
        }
    }

    public void onMouseLeaveImage(int id) {
        IJSMessageListener listener = _listener.get();
        if (listener != null) {
            listener.onMouseLeaveImage(id);
        }
    }

    public void onImageContextMenu(String url, int clientX, int clientY) {
        IJSMessageListener listener = _listener.get();
        if (listener != null) {
            listener.onImageContextMenu(url, clientX, clientY);
        }
    }

    public void log(String msg) {
        System.out.println(msg);
    }



}
