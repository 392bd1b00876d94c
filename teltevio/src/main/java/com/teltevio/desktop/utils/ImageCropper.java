package com.teltevio.desktop.utils;

import com.teltevio.clientcore.AppComponents;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

/**
 * Scales pictures to the size of the pane that shows them. Crop methods fill w x h and cut the
 * overflow around the centre; resize keeps the whole picture inside w x h. Remote pictures (http or
 * https URLs) are downloaded through the application's HTTP client. Sizes must be above 0.
 */
public class ImageCropper
{
    public static Image cropLocalImage(String filePath, double w, double h) throws IOException
    {
        return toImage(Thumbnails.of(new File(filePath)).size(toPixels(w), toPixels(h)).crop(Positions.CENTER));
    }

    public static Image cropRemoteImage(String url, double w, double h) throws Exception
    {
        return toImage(Thumbnails.of(download(url)).size(toPixels(w), toPixels(h)).crop(Positions.CENTER));
    }

    public static Image resizeRemoteImage(String url, double w, double h) throws Exception
    {
        return toImage(Thumbnails.of(download(url)).size(toPixels(w), toPixels(h)));
    }

    private static ByteArrayInputStream download(String url) throws Exception
    {
        byte[] data = AppComponents.getHttpClient().downloadFile(url);
        if (data == null)
        {
            throw new IOException("Could not download " + url);
        }
        return new ByteArrayInputStream(data);
    }

    private static int toPixels(double size)
    {
        return (int) Math.ceil(size);
    }

    private static Image toImage(Thumbnails.Builder<?> builder) throws IOException
    {
        return SwingFXUtils.toFXImage(builder.asBufferedImage(), null);
    }
}
