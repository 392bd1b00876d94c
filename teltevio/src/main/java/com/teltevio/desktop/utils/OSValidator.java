package com.teltevio.desktop.utils;

/**
 * Operating system tests, read from the os.name system property.
 */
public class OSValidator
{
    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    public static boolean isMac()
    {
        return OS.contains("mac");
    }

    public static boolean isWindows()
    {
        return OS.contains("win");
    }
}
