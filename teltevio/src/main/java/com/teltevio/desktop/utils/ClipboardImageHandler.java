package com.teltevio.desktop.utils;

import com.teltevio.clientcore.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;

/**
 * Pictures pasted from the system clipboard: an image (copied from a page or an editor) or a copied
 * picture file (.png, .jpg, .jpeg, as the picture file chooser accepts). Call on the JavaFX thread.
 */
public class ClipboardImageHandler
{
    private static final String[] IMAGE_EXTENSIONS = { ".png", ".jpg", ".jpeg" };

    public static boolean containImage()
    {
        Clipboard clipboard = Clipboard.getSystemClipboard();
        return getCopiedImageFile(clipboard) != null || clipboard.hasImage();
    }

    /**
     * Writes the clipboard picture to a new file in the temp dir and returns it, so the caller may
     * move or delete it. A copied picture file is copied, an image is written as PNG. Returns null
     * when the clipboard holds no picture.
     */
    public static File getImageFile() throws Exception
    {
        Clipboard clipboard = Clipboard.getSystemClipboard();
        File copiedFile = getCopiedImageFile(clipboard);
        if (copiedFile != null)
        {
            String extension = copiedFile.getName().substring(copiedFile.getName().lastIndexOf('.'));
            File tempFile = File.createTempFile("clipboard", extension, AppConfig.getCDRTempDir());
            Files.copy(copiedFile.toPath(), tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return tempFile;
        }
        Image image = clipboard.hasImage() ? clipboard.getImage() : null;
        if (image != null)
        {
            File tempFile = File.createTempFile("clipboard", ".png", AppConfig.getCDRTempDir());
            ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", tempFile);
            return tempFile;
        }
        return null;
    }

    private static File getCopiedImageFile(Clipboard clipboard)
    {
        if (clipboard.hasFiles())
        {
            for (File file : clipboard.getFiles())
            {
                if (file.isFile() && StringUtils.endsWithAny(file.getName().toLowerCase(), IMAGE_EXTENSIONS))
                {
                    return file;
                }
            }
        }
        return null;
    }
}
