package com.teltevio.desktop.web;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.web.IWebModuleEvent;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class WebImagesDownloader 
{
  public static class ImageDownloadedEvent implements IWebModuleEvent
  {
    private final String _url;
    private final File _file;

    public ImageDownloadedEvent(String url, File file)
    {
      _url = url;
      _file = file;
    }

    public String getUrl()
    {
      return _url;
    }

    public File getFile()
    {
      return _file;
    }
  }

  private static Cache<String, File> _downloadedImages = CacheBuilder.newBuilder().maximumSize(50).build();
  /**
   * URLs with a download in flight, so repeated calls for a pending URL start no second download.
   */
  private static Set<String> _downloadingImage = new HashSet<>();

  public static File getImage(final String url)
  {
    synchronized (_downloadingImage)
    {
      if (StringUtils.startsWith(url, "file:///"))
      {
        try
        {          
          Path path = Paths.get(new URL(url).toURI());
          return path.toFile();
        }
        catch(Exception e)
        {
          Logger.error(e);
          return null;
        }
      }
      File image = _downloadedImages.getIfPresent(url);
      if (image != null)
        return image;

      if (!_downloadingImage.contains(url))
      {
        _downloadingImage.add(url);

        AppComponents.getHttpClient().downloadFileToTempFileAsynch(url, r ->
        {
          File file = (File) r;
          synchronized (_downloadingImage)
          {
            // A failed download (null file) is not cached, so a later call starts a fresh attempt;
            // the event is still posted with the null file.
            if (file != null)
              _downloadedImages.put(url, file);
            _downloadingImage.remove(url);
          }
          // Posted after leaving the lock, so handlers that call getImage do not run while it is
          // held.
          AppComponents.getWebModuleEventBus().post(new ImageDownloadedEvent(url, file));
        });
      }
    }
    return null;
  }
}
