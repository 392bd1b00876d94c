/*
 * Shared base for the desktop platforms: it holds the path of config.json inside the storage
 * directory each subclass chooses, and loads and saves AppConfigValues there as JSON. On first
 * run, loadAppConfigValues builds defaults, lets the subclass fill them through
 * initNewAppConfigValues, adds the user's document directory and saves the result. A failure while
 * loading deletes the file, shows the error and exits. Threading, browser and file explorer calls
 * go to JavaFX, the application's host services and AWT Desktop.
 */
package com.teltevio.platforms;

import com.teltevio.clientcore.AppConfigValues;
import com.teltevio.clientcore.IPlatformSpecificServices;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.utils.JSon;
import com.teltevio.desktop.MainApp;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.application.Platform;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public abstract class DesktopPlatform extends IPlatformSpecificServices
{
    protected final Path _configFile;

    /**
     * Calls the subclass's getAppPrivateStorageDirectory during construction, so that override
     * must not depend on subclass instance fields, which are not yet set. The cache directory is
     * made with mkdir, which only creates the last level.
     */
    public DesktopPlatform()
    {
        File configDir = getAppPrivateStorageDirectory();
        _configFile = Paths.get(configDir.getAbsolutePath(), "config.json");

        // Create cache dir if needed.
        File cacheDir = new File(getCacheDir());
        if(!cacheDir.exists())
            cacheDir.mkdir();
    }

    @Override
    public String getUserTempDir()
    {
        return System.getProperty("java.io.tmpdir");
    }

    public String getCacheDir()
    {
        return getUserTempDir() + "cdrcache";
    }

    @Override
    public File getUserDocumentDir()
    {
        return FileSystemView.getFileSystemView().getDefaultDirectory();
    }

    public boolean isMobile()
    {
        return false;
    }

    public boolean isUIThread()
    {
        return Platform.isFxApplicationThread();
    }

    @Override
    public void runOnUIThread(Runnable task)
    {
        Platform.runLater(task);
    }

    @Override
    public void launchExternalBrowser(String url) throws IOException, URISyntaxException
    {
        MainApp.get().getHostServices().showDocument(url);
    }

    public String getDeviceHostName()
    {
        try
        {
            // Falls back to localhost when the local host name cannot be resolved.
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            return "localhost";
        }
    }

    /**
     * Synchronized with saveAppConfigValues on this instance, so a load never interleaves with a
     * write of the same file.
     */
    public synchronized AppConfigValues loadAppConfigValues()
    {
        try
        {
            if(Files.exists(_configFile))
            {
                Reader fileReader = Files.newBufferedReader(_configFile);
                return JSon.fromJson(fileReader, AppConfigValues.class);
            }

            // First time app is executed.. create default config.
            AppConfigValues appConfigValues = new AppConfigValues();
            // The subclass hook runs before the document directory is set and before the save, so
            // the values it fills go out in that same first save.
            initNewAppConfigValues(appConfigValues);

            JFileChooser chooser = new javax.swing.JFileChooser();
            FileSystemView fv = chooser.getFileSystemView();
            appConfigValues.userOSDocumentDir = fv.getDefaultDirectory().getAbsolutePath();

            // Store the newly created config.
            saveAppConfigValues(appConfigValues);
            return appConfigValues;
        }
        catch (Exception ex)
        {
            // Any failure ends here, including an IOException from the subclass hook.
            Logger.error("Could not read config.json file.", ex);

            // Just make sure we got no corrupted data stored.
            if (_configFile != null && Files.exists(_configFile) && !Files.isDirectory(_configFile))
            {
                try
                {
                    Files.delete(_configFile);
                }
                catch (IOException e)
                {
                    Logger.error("Could not recreate the config.json file.", ex);
                }
            }

            MainApp.showExceptionDialog(ex);
            // System.exit does not return, so the return below is never reached.
            System.exit(0);
            return null;
        }
    }

    /**
     * Called only on first run, with a fresh AppConfigValues, to set platform-specific starting
     * values. An IOException from it makes loadAppConfigValues end the app.
     */
    protected abstract void initNewAppConfigValues(AppConfigValues appConfigValues) throws IOException;

    /**
     * newBufferedWriter truncates any existing file, so each save replaces the whole config.
     * Jackson's JSON errors are IOExceptions too, and like write failures they are only logged, so
     * the caller is not told.
     */
    public synchronized void saveAppConfigValues(AppConfigValues configValues)
    {
        try(BufferedWriter writer = Files.newBufferedWriter(_configFile, StandardCharsets.UTF_8))
        {
            ObjectMapper mapper = JSon.createMapper();
            mapper.enable(SerializationFeature.INDENT_OUTPUT);

            String json =  mapper.writeValueAsString(configValues);
            writer.write(json);
        }
        catch (IOException ex)
        {
            Logger.error("Failed to store settings.properties file.", ex);
        }
    }

    public void openLocalDirInFileExplorer(String dir) throws Exception
    {
        Desktop.getDesktop().open(new File(dir));
    }
}
