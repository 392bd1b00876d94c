/*
 * Test implementation of IPlatformSpecificServices in which UI work completes before runOnUIThread
 * returns and every thread counts as the UI thread. isMobile answers false. All other services
 * throw UnsupportedOperationException, so a test that reaches one fails at once instead of
 * touching the real platform.
 */
package com.teltevio.clientcore;

import java.io.File;

/** Runs "UI thread" work at once, on the calling thread; the tests' platform where no JavaFX thread runs. */
public class CallingThreadPlatform extends IPlatformSpecificServices {
    @Override public void runOnUIThread(Runnable task) { task.run(); }
    /**
     * Always true, consistent with runOnUIThread running tasks inline.
     */
    @Override public boolean isUIThread() { return true; }
    @Override public String getUserTempDir() { throw new UnsupportedOperationException(); }
    @Override public File getUserDocumentDir() { throw new UnsupportedOperationException(); }
    @Override public void launchExternalBrowser(String url) { throw new UnsupportedOperationException(); }
    @Override public String getOSCode() { throw new UnsupportedOperationException(); }
    @Override public File getAppPrivateStorageDirectory() { throw new UnsupportedOperationException(); }
    @Override public String getCacheDir() { throw new UnsupportedOperationException(); }
    @Override public boolean isMobile() { return false; }
    @Override public String getDeviceHostName() { throw new UnsupportedOperationException(); }
    @Override public AppConfigValues loadAppConfigValues() { throw new UnsupportedOperationException(); }
    @Override public void saveAppConfigValues(AppConfigValues configValues) { throw new UnsupportedOperationException(); }
}
