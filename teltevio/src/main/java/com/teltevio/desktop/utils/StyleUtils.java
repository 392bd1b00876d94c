/*
 * Adds the shared stylesheet plus a platform one to a scene, putting the platform sheet after it
 * on Mac and before it otherwise.
 */
package com.teltevio.desktop.utils;

import javafx.scene.Scene;

public class StyleUtils
{
    public static void styleScene(Scene scene)
    {
        if (OSValidator.isMac())
        {
            scene.getStylesheets().addAll("/css/cdr.css", "/css/cdr-osx.css");
        }
        else
        {
            scene.getStylesheets().addAll("/css/cdr-win.css", "/css/cdr.css");
        }
    }
}
