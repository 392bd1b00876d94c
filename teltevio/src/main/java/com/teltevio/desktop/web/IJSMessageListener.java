/*
 * Callbacks for mouse enter, mouse leave and context-menu events on page images, carrying the
 * image id, URL and integer positions.
 */
package com.teltevio.desktop.web;

public interface IJSMessageListener {

    void onMouseEnterImage(int id ,String url, int offsetLeft, int offsetTop, int offsetWidth, int offsetHeight, int scrollTop);
    void onMouseLeaveImage(int id);
    void onImageContextMenu(String url, int clientX, int clientY);

}
