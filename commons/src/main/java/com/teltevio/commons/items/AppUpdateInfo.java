/*
 * Plain bean pairing an application version string with a URL for that update; both fields stay
 * null until their setters are called.
 */
package com.teltevio.commons.items;

public class AppUpdateInfo
{
    private String version;
    private String urlUpdate;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getUrlUpdate()
    {
        return urlUpdate;
    }

    public void setUrlUpdate(String urlUpdate)
    {
        this.urlUpdate = urlUpdate;
    }
}
