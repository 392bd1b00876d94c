/*
 * Windows platform that stores app data under LOCALAPPDATA and, on first run, imports settings
 * kept in a registry key. The import exports that key with reg.exe to a .reg file in the temp
 * directory and parses it with ini4j. It then copies the language, the last and recent collection
 * paths, and the sync credentials into the new config. Any failure during import is logged and
 * rethrown as an IOException, which makes loadAppConfigValues end start-up.
 */
package com.teltevio.platforms;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppConfigValues;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.items.AccountCredentials;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.ini4j.Reg;
import org.ini4j.Registry;

public class WindowsDesktopPlatform extends DesktopPlatform
{
    public static final String OS_CODE = "win";

    /**
     * When the app is first executed, look at the registry for v1.x settings.
     * If exists, convert those values to v2 settings.
     */
    @Override
    protected void initNewAppConfigValues(AppConfigValues appConfigValues) throws IOException
    {
        // Set first, so every return path below keeps a first launch date.
        appConfigValues.firstLaunchDate = System.currentTimeMillis();

        // loadAppConfigValues calls this only when config.json is missing, so this guard only
        // matters for other callers.
        if(Files.exists(_configFile))
            return; // Already loaded.

        try
        {
            File regFile = exportV1RegistryKeyToRegFile();
            if(regFile == null)
                return; // No values to restore.


            // reg export writes UTF-16LE with a byte order mark, so the file is read with that
            // charset.
            List<String> lines = FileUtils.readLines(regFile, "x-UTF-16LE-BOM");

            // Ignore the smtp settings and everything after them.
            StringBuilder b = new StringBuilder(new String(new byte []{}, "x-UTF-16LE-BOM"));
            for(String line : lines)
            {
                // Lines from the smtp subkey onward are dropped before parsing, so none of those
                // values are loaded.
                if(StringUtils.startsWith(line, "[HKEY_CURRENT_USER\\SOFTWARE\\LeTelteVio\\smtp]"))
                    break;

                b.append(line).append("\n");
            }

            Reg reg = new Reg(new StringReader(b.toString()));

            //
            // Get locale setting
            //

            Registry.Key locale = reg.get("HKEY_CURRENT_USER\\SOFTWARE\\LeTelteVio\\locale");
            // With no locale key, the language becomes fr. A present but blank LOCALE value keeps
            // whatever AppConfigValues started with.
            if(locale == null)
            {
                appConfigValues.appLanguage = "fr";
            }
            else
            {
                String localKeyVal = (String)locale.get("LOCALE");
                if(StringUtils.isNotBlank(localKeyVal))
                    appConfigValues.appLanguage = localKeyVal;
            }

            Registry.Key collections = reg.get("HKEY_CURRENT_USER\\SOFTWARE\\LeTelteVio\\Collections");
            if(collections != null)
            {
                String lastColLocation = (String)collections.get("lastCollectionLocation");
                // A path is kept only if it still names an existing directory.
                if(dirExists(lastColLocation))
                    appConfigValues.lastCollectionOpenedPath = lastColLocation;
            }

            Registry.Key collectionskey = reg.get("HKEY_CURRENT_USER\\SOFTWARE\\LeTelteVio\\Collections\\recent");
            if(collectionskey != null)
            {
                String[] childs = collectionskey.childrenNames();
                List<CollectionPathV1> recentCollectionsPath = new ArrayList<>(childs.length);
                for(String recentCollectionKeyName : childs)
                {
                    Registry.Key k = collectionskey.getChild(recentCollectionKeyName);

                    CollectionPathV1 collectionPath = new CollectionPathV1();
                    collectionPath.dir = (String)k.get("dir");
                    collectionPath.date = (Long)k.get("lastDateOpen",  Long.class);

                    if(dirExists(collectionPath.dir))
                        recentCollectionsPath.add(collectionPath);
                }

                // Sorted newest first by lastDateOpen through CollectionPathV1.compareTo.
                // recentCollectionsPath is replaced only when at least one directory survived, and
                // two or more enable the multi-collection feature.
                Collections.sort(recentCollectionsPath);
                List<String> paths = recentCollectionsPath.stream().map(c -> c.dir).collect(Collectors.toList());
                if(recentCollectionsPath.size() > 0)
                    appConfigValues.recentCollectionsPath = paths;

                if(recentCollectionsPath.size() > 1)
                    appConfigValues.multiColllectionsFeatureEnabled = true;
            }

            // Get credentials.
            Registry.Key synckey = reg.get("HKEY_CURRENT_USER\\SOFTWARE\\LeTelteVio\\Online");
            if(synckey != null)
            {
                String uid = (String)synckey.get("ONLINE_UID");
                String pwd = (String)synckey.get("ONLINE_PWD");
                // Credentials are imported only when both values are non-blank, and the password
                // goes through unxorpwd first.
                if(StringUtils.isNotBlank(uid) && StringUtils.isNotBlank(pwd))
                {
                    appConfigValues.synchCredentials = new AccountCredentials(uid, unxorpwd(pwd));
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
            throw new IOException(e);
        }
    }

    /**
     * Treats the bytes of the stored string and of a fixed key as unsigned big-endian numbers and
     * XORs them, so the two line up at their last bytes. The resulting bytes are read back as a
     * string in the default charset.
     */
    private static String unxorpwd(String xoredpwd)
    {
        BigInteger op1 = new BigInteger(1, xoredpwd.getBytes());
        BigInteger op2 = new BigInteger(1, "dfdjhksdfkgdhgkdhdoaueu".getBytes());
        BigInteger result = op1.xor(op2);
        return new String(result.toByteArray());
    }

    /**
     * Blank or null paths count as missing without touching the file system.
     */
    private boolean dirExists(String path)
    {
        if(StringUtils.isBlank(path))
            return false;

        return new File(path).isDirectory();
    }

    @Override
    public String getOSCode()
    {
        return OS_CODE;
    }

    @Override
    public File getAppPrivateStorageDirectory()
    {
        // Same choice as on Mac: the locale's folder if present, then an existing French one, then
        // an existing English one. Otherwise the locale's folder is created with mkdir, which
        // needs LOCALAPPDATA itself to exist.
        String  home =  System.getenv("LOCALAPPDATA");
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

        appDir.mkdir();
        return appDir;
    }

    /**
     * Returns the exported file, or null when reg produced none, as happens when the key does not
     * exist.
     */
    private File exportV1RegistryKeyToRegFile() throws Exception
    {
        String tempDir = getUserTempDir();
        File regFile = new File(tempDir + "\\cdrv1.reg");
        // The old file is deleted first so the existence check below only sees output from this
        // run. The exit code of reg is not checked.
        Files.deleteIfExists(regFile.toPath());

        // /y overwrites without prompting, and /reg:32 reads the 32-bit registry view.
        Process process = new ProcessBuilder("reg", "export","HKEY_CURRENT_USER\\SOFTWARE\\LeTelteVio", tempDir + "\\cdrv1.reg", "/y", "/reg:32").start();
        process.waitFor();

        if(!regFile.exists())
            return null;

        return regFile;
    }

    private static class CollectionPathV1 implements Comparable<CollectionPathV1>
    {
        String dir;
        Long date;

        @Override
        public int compareTo(CollectionPathV1 o)
        {
            // The arguments are reversed so a later lastDateOpen sorts first.
            return o.date.compareTo(date); // descending
        }
    }
}
