/*
 * Mac platform that records the first launch time on first run and keeps app data under the user's
 * Library folder. The storage folder is named after the app in French or English. The folder
 * matching the default locale wins if present, then an existing French folder, then an existing
 * English one; otherwise the locale's folder is created along with any missing parents.
 */
package com.teltevio.platforms;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppConfigValues;

import java.io.File;
import java.util.Locale;

public class OSXDesktopPlatform extends DesktopPlatform
{
    public static final String OS_CODE = "mac";

    @Override
    protected void initNewAppConfigValues(AppConfigValues appConfigValues)
    {
        // The licence manager counts the trial from this value and mixes it into its licence
        // digest.
        appConfigValues.firstLaunchDate = System.currentTimeMillis();
    }

    @Override
    public String getOSCode()
    {
        return OS_CODE;
    }

    @Override
    public File getAppPrivateStorageDirectory()
    {
        String  home =  System.getProperty("user.home") + "/Library/";
        String lang = Locale.getDefault().getLanguage();
        String appNameFr = AppConfig.getAppName("fr");
        String appNameEn = AppConfig.getAppName("en");
        File appDir = lang.equals("fr") ? new File(home, appNameFr) : new File(home, appNameEn);
        if(appDir.isDirectory())
            return appDir;

        File dirFr = new File(home, appNameFr);
        File dirEn = new File(home, appNameEn);
        if(dirFr.isDirectory())
            return dirFr;

        if(dirEn.isDirectory())
            return dirEn;

        appDir.mkdirs();
        return appDir;
    }
}
