/*
 * Abstract set of services each platform supplies to the shared client code: folders, dispatch to
 * the UI thread, opening a browser, host details, and loading and saving of the app settings.
 * PlatformFactory builds the one instance the process uses.
 */
package com.teltevio.clientcore;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Services the operating system and the UI toolkit provide.
 */
public abstract class IPlatformSpecificServices {

	public abstract String getUserTempDir();

	public abstract File getUserDocumentDir();

	public abstract void runOnUIThread(Runnable task);

	public abstract void launchExternalBrowser(String url) throws IOException, URISyntaxException;

	/** "win" or "mac". */
	public abstract String getOSCode();

	public abstract File getAppPrivateStorageDirectory();

	public abstract String getCacheDir();

	public abstract boolean isMobile();

	public abstract boolean isUIThread();

	public abstract String getDeviceHostName();

	public abstract AppConfigValues loadAppConfigValues();

	public abstract void saveAppConfigValues(AppConfigValues configValues);
}
