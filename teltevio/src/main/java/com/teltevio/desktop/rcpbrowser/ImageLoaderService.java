/*
 * Loads images off the FX thread and shows them in an ImageView with a short fade-in.
 * addLoadImageRequest shows a cached image directly; otherwise it hides the view and submits the
 * request to a pool of five daemon threads. Each ImageLoadRequest runs twice. On a worker it loads
 * the image through a custom loader, an HTTP download or a local path, then re-posts itself with
 * Platform.runLater. On the FX thread it hands the result to a callback, or sets the image and
 * plays the fade. Downloaded and local images go into a shared cache of up to 40 entries keyed by
 * path.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.items.RecipePicture;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.ByteArrayInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

public class ImageLoaderService {

    /**
     * The threads are daemons, so pending loads do not keep the JVM alive at exit.
     */
    private static ExecutorService _executorService = Executors.newFixedThreadPool(5, (r) -> {
        Thread t = new Thread(r);
        t.setName("ImageLoaderService");
        t.setDaemon(true);
        return t;
    });

    private static Cache<String, Image> _localFileCache = CacheBuilder.newBuilder().maximumSize(40).build();


    public static void addLoadImageRequest(ImageLoadRequest request)
    {
        // Si l'image est déjà dans la cache, on l'affiche directement.
        try {
            // We have an imageview we might have a cached image...
            if( request._imageView!=null )
            {
                // The view's user data holds its FadeTransition, created on first display.
                // Stopping it keeps an earlier fade from changing the opacity of the cached image
                // set below.
                FadeTransition fade = (FadeTransition) request._imageView.getUserData();
                if( fade!=null )
                {
                    fade.stop();
                }
                // A cached image?
                Image img = _localFileCache.getIfPresent(request._filePath);
                if( img!=null)
                {
                    request._imageView.setOpacity(1);
                    request._imageView.setImage(img);

                    return; //done here
                }
                // if not present in cache set opacity to 0, fadeTransition will be triggered onLoad.
                request._imageView.setOpacity(0);
            }
            // Requests without an ImageView skip the cache check and are always loaded. After
            // stopImageLoaderService has shut the pool down, submit throws and the error is only
            // logged.
            _executorService.submit(request);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void stopImageLoaderService()
    {
        _executorService.shutdown();
    }


    @FunctionalInterface
    public interface ImageUrlProvider
    {
        String getImageUrl(RecipePicture item);
    }

    public static class ImageLoadRequest implements Runnable
    {

        @FunctionalInterface
        public interface ICustomImageLoader
        {
            Image load(ImageLoadRequest request);
        }

        @FunctionalInterface
        public interface ICustomImageLoadedCallback
        {
            void imageLoaded(ImageLoadRequest request);
        }

        private final String _filePath;
        private final ImageView _imageView;
        /**
         * Volatile because cancel runs on a different thread from the worker that reads the flag.
         * run checks it on both passes, so a request cancelled during loading still loads but is
         * not displayed.
         */
        private volatile boolean _cancelled;
        private Image _loadedImage;
        private boolean _isRemote;
        private ICustomImageLoader _customImageLoader;
        private ICustomImageLoadedCallback _customImageLoadedCallback;

        private static final Duration FADE_DURATION = Duration.millis(75); //Soyons rapide, pas plus de 75ms!

        public ImageLoadRequest(String filePath, ImageView imageView)
        {
            _filePath = filePath;
            _imageView = imageView;
            _cancelled = false;
            // Any path starting with "http", "https" included, is downloaded through the app's
            // HTTP client. Everything else goes to the Image constructor as a URL.
            _isRemote = _filePath.startsWith("http");
        }

        public ImageLoadRequest(String filePath, ImageView imageView, ICustomImageLoader customLoader, ICustomImageLoadedCallback callback)
        {
            this(filePath, imageView);
            _customImageLoader = customLoader;
            _customImageLoadedCallback = callback;
        }

        public String getFilePath() {
            return _filePath;
        }

        public Image getLoadedImage() { return _loadedImage; }

        public ImageView getImageView()
        {
            return _imageView;
        }

        public void cancel()
        {
            _cancelled = true;
        }

        @Override
        public void run() {
            if( _cancelled )
                return;

            // The same object runs first on a worker and then, through Platform.runLater, on the
            // FX thread; the current thread tells which pass this is.
            if( Platform.isFxApplicationThread() )
            {
                // Deuxième passage, sur le thread FX : affichage de l'image chargée
                if( _customImageLoadedCallback!=null )
                {
                    _customImageLoadedCallback.imageLoaded(this);
                }
                else
                {
                    _imageView.setImage(_loadedImage);

                    FadeTransition fade = (FadeTransition) _imageView.getUserData();
                    if( fade==null )
                    {
                        fade = new FadeTransition(FADE_DURATION);
                        fade.setNode(_imageView);
                        fade.setFromValue(0.0);
                        fade.setToValue(1.0);
                        _imageView.setUserData(fade);
                    }
                    fade.playFromStart();
                }
            }
            else
            {
                // Premier passage, sur un thread de travail : chargement de l'image
                if (_customImageLoader!=null)
                {
                    // Images from a custom loader are not put in the cache.
                    _loadedImage = _customImageLoader.load(this);
                }
                else
                {
                    if (_isRemote)
                    {
                        try {
                            byte[] data = AppComponents.getHttpClient().downloadFile(_filePath);
                            // If the download fails or returns null, _loadedImage stays null, but
                            // the FX pass is still scheduled.
                            if( data!=null)
                            {
                                _loadedImage = new Image(new ByteArrayInputStream(data));
                                _localFileCache.put(_filePath, _loadedImage);
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    } else {
                        // false makes the constructor load synchronously, so the image is complete
                        // when the FX pass runs.
                        _loadedImage = new Image(_filePath, false);
                        _localFileCache.put(_filePath, _loadedImage);
                    }
                }
                Platform.runLater(this);
            }
        }
    }
}
