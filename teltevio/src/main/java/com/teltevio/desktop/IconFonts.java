/*
 * Removes leftover temporary font files from the user temp directory. Only that directory is
 * scanned, because no subdirectory filter is passed. Both filter overloads share one
 * case-sensitive name test, in which the prefix and the suffix must both match.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.Logger;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class IconFonts {
    // Delete the temporary font files (+JXF*.tmp) left by JavaFX in the user temp dir
    public static void deleteTempFontFiles() {
        try {
            String tempDirPath = AppConfig.get().platform().getUserTempDir();
            File tempDir = new File(tempDirPath);
            Collection<File> tempFiles = FileUtils.listFiles(tempDir, new IOFileFilter() {
                @Override
                public boolean accept(File file) {
                    return accept(file.getName());
                }

                @Override
                public boolean accept(File dir, String name) {
                    return accept(name);
                }

                private boolean accept(String fileName) {
                    if (fileName.startsWith("+JXF"))
                        return fileName.endsWith(".tmp");

                    return false;
                }
            }, null);

            // A failed delete is skipped without stopping the loop. Only errors from locating or
            // listing the directory reach the logger.
            for (File file: tempFiles) {
                try {
                    Files.deleteIfExists(file.toPath());
                } catch (Exception e) {
                    // ignored: the file may be in use
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }
}
