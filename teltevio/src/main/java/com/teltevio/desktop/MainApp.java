/*
 * Boots and shuts down the JavaFX desktop client. main reads command-line options into static
 * fields: a collection directory and an optional embedded H2 TCP server. It then hands control to
 * JavaFX. init publishes the instance for the static get accessor. start initialises logging,
 * config, services and the licence, asks the collection manager for a collection, builds and shows
 * the main window, posts the ready event and spawns background jobs. Closing the window goes
 * through quitApplication, whose Platform.exit makes JavaFX call stop, and onStop then does the
 * database, temp-file, session and update-launch cleanup.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.CollectionManager;
import com.teltevio.clientcore.IApplication;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.desktop.rcpbrowser.ImageLoaderService;
import com.teltevio.desktop.utils.StyleUtils;
import com.teltevio.desktop.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.lang3.StringUtils;
import org.h2.tools.Server;

public class MainApp extends Application implements IApplication {
    /**
     * Set in init, so get() returns null until JavaFX has created the instance.
     */
    private static MainApp _instance;
    /**
     * Set only by a -collectiondir argument; when null, openCollectionAsync falls back to the
     * collection manager's launch default.
     */
    private static String _initialCollectionDir;
    /**
     * When true, doCollectionClosingMaintenance skips MyBatis.closeDatabase, and onStop stops the
     * TCP server instead.
     */
    private static boolean _h2InServerMode;

    /**
     * Set at the start of doCollectionClosingMaintenance and never reset in this class.
     */
    public static boolean _isQuitting = false;
    private Stage _primaryStage;

    // used for performance monitoring
    public static long _startTime = System.nanoTime();

    /**
     * Created only for -h2server and null otherwise, which is why onStop checks it before
     * stopping.
     */
    private static Server h2server;

    public static MainApp get() {
        return _instance;
    }

    /**
     * Pads the label to 30 characters so the timings line up, then prints milliseconds since class
     * load; for example 2,500,000,000 ns elapsed prints 2500ms.
     */
    public static void printElapsedTimeinceLaunch(String msg) {
        msg = StringUtils.rightPad(msg, 30);
        System.out.println("Elapsed Time - " + msg + ": " + ((System.nanoTime() - _startTime) / 1000000) + "ms");
    }

    public static void main(String[] args) {
        // check to see if we are running the H2 Db in server mode
        for (int i = 0; i < args.length; i++) {
            // startsWith also matches longer flags that begin with -collectiondir. The value is
            // the following argument, a flag in last position is ignored, and a repeated flag
            // keeps the last value.
            if (args[i].startsWith("-collectiondir") && i + 1 < args.length) {
                _initialCollectionDir = args[i + 1];
            }
            if (args[i].equals("-h2server")) {
                _h2InServerMode = true;
                // A failed server start is only printed, and startup continues with
                // _h2InServerMode already true.
                try {
                    h2server = Server.createTcpServer();
                    h2server.start();
                    System.out.println("h2 started");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        WebKitHacks.init();

        // launch creates the instance, runs init and then start on the JavaFX Application Thread,
        // and returns only after the platform exits.
        launch(args);
    }

    @Override
    public void init() throws Exception {
        super.init();
        // Publishes the instance that launch created, so MainWindow can reach the primary stage
        // through get().
        _instance = this;
    }

    public Stage getPrimaryStage() {
        return _primaryStage;
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        try {
            _primaryStage = primaryStage;
            _primaryStage.getIcons().add(IconsV2.APP_ICON.getImage());

            // Installed on the calling thread, which inside start is the JavaFX Application
            // Thread, so uncaught UI errors are logged.
            Thread.currentThread().setUncaughtExceptionHandler((thread, throwable) -> {
                Logger.error("Uncaught error on UI thread.", throwable);
            });

            // Launch a thread to print SqlSessions. This allows to
            // detect memory leaks related to unreleased SQL Sessions. Look for
            // accumulating monitors with the names PrepareStatementHandler and
            // DatabaseMetaData in VisualVM to detect these kind of problems.
            {
                // Prints sessions every 10 seconds forever; any exception, including interruption,
                // silently ends the loop, and as a daemon it never keeps the JVM alive.
                Thread sqlSessionMonitor = new Thread(() -> {
                    try {
                        while (true) {
                            Thread.sleep(10000);
                            MyBatis.printSessions();
                        }
                    } catch (Exception e) {
                    }
                });

                sqlSessionMonitor.setName("sqlSessionMonitor");
                sqlSessionMonitor.setDaemon(true);
                sqlSessionMonitor.start();
            }

            // The returned value is discarded; the call is kept ahead of Logger and AppConfig
            // initialisation.
            PlatformFactory.getPlatformServices();

            Logger.init();
            AppConfig.init();
            printElapsedTimeinceLaunch("Config Initialized");
            DesktopServicesConfig.init();
            AppComponents.getAppEventBus().register(this);

            printElapsedTimeinceLaunch("Components Initialized");

            AppComponents.getLicenceManager().init();

            // Uses the command-line directory if one was given, otherwise the manager's launch
            // default; the main window is built afterwards and starts with its opening overlay.
            openCollectionAsync();

            MainWindow mainWindow = JfxAppComponents.getMainWindow();
            printElapsedTimeinceLaunch("Main Window Created");

            Scene scene = new Scene(mainWindow);
            StyleUtils.styleScene(scene);
            mainWindow.init();

            printElapsedTimeinceLaunch("Scene Initialized");

            primaryStage.setScene(scene);
            UIUtils.keepShownBounds(primaryStage);

            // quitApplication always returns true here, so closing always proceeds; consuming the
            // event would keep the window open.
            primaryStage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, event -> {
                if (!quitApplication()) {
                    event.consume();
                }
            });

            printElapsedTimeinceLaunch("Showing stage");
            primaryStage.show();
            // With implicit exit off, hiding the last window no longer ends the app, so shutdown
            // relies on quitApplication calling Platform.exit.
            Platform.setImplicitExit(false);

            // Posted after show, so subscribers such as MainWindow.onApplicationReady can already
            // reach the scene's window.
            AppComponents.getAppEventBus().post(new AppEvents.ApplicationReadyEvent());

            doDelayedJobs();
            printElapsedTimeinceLaunch("App Ready");
        } catch (Exception e) {
            // Any startup failure is shown modally, then the JVM exits with status 0.
            showExceptionDialog(e);
            System.exit(0);
        }
    }

    /**
     * The exception's text goes in the content and its stack trace in the expanded area; with a
     * null argument, a trace of this call site is shown instead.
     */
    public static void showExceptionDialog(Exception e) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(R.text("global.error"));
        alert.setHeaderText(R.text("global.error_occurred"));
        String content = R.text("global.error") + ":";
        if (null != e) {
            content += e.toString() + "\n\n";
        }
        alert.setContentText(content);

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (e != null) {
            e.printStackTrace(pw);
        } else {
            new Exception().printStackTrace(pw);
        }

        String exceptionText = sw.toString();
        TextArea textArea = new TextArea(exceptionText);
        textArea.setEditable(false);
        textArea.setWrapText(true);
        textArea.setPrefHeight(600);
        textArea.setPrefWidth(800);
        alert.getDialogPane().setExpandableContent(textArea);
        alert.getDialogPane().setExpanded(true);
        alert.showAndWait();
    }

    private void doDelayedJobs() {
        // After 1 s it may show the licence dialog. It also creates the friends manager and
        // auto-logs in. After 3 more seconds it deletes a downloaded update file, clears its
        // config entry and checks for updates.
        Thread appStartDelayedJobs = new Thread(() -> {
            try {
                Thread.sleep(1000);
                if (AppComponents.getLicenceManager().isTrialExpired()) {
                    // The dialog is built on the JavaFX thread, hence runLater from this worker.
                    Platform.runLater(() -> {
                        final LicenceDialog dlg = new LicenceDialog(JfxAppComponents.getMainWindow().getWindow());
                        dlg.openDialog();
                    });
                }

                // create friends manager
                AppComponents.getFriendsInvitesManager();

                // auto-login to app server
                AppComponents.getAppServerSession().autoLogin();

                Thread.sleep(3000);

                // delete downloaded update file
                if (AppConfig.getConfigValues().downloadedUpdateFile != null) {
                    File f = new File(AppConfig.getConfigValues().downloadedUpdateFile);
                    try {
                        Files.deleteIfExists(f.toPath());
                    } catch (IOException e) {
                        Logger.error(e);
                    }
                    // The config entry is cleared and committed even when deletion failed, since
                    // the IOException is only logged.
                    AppConfig.getConfigValues().downloadedUpdateFile = null;
                    AppConfig.commitConfigValues();
                }

                JfxAppComponents.getUpdateDetector().checkForUpdate();
            } catch (InterruptedException e) {
                Logger.error(e);
            }
        }, "app delayed jobs");

        appStartDelayedJobs.setDaemon(true);
        appStartDelayedJobs.start();
    }

    private void openCollectionAsync() {
        if (_initialCollectionDir != null) {
            AppComponents.getCollectionManager().openExistingCollection(_initialCollectionDir);
        } else {
            AppComponents.getCollectionManager().openCollectionAtLaunch();
        }
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        // super.stop runs first, then the shutdown sequence in onStop.
        onStop();
    }

    @Override
    public boolean quitApplication() {
        // Stops image loading and notifies subscribers before Platform.exit, which leads JavaFX to
        // call stop().
        ImageLoaderService.stopImageLoaderService();
        AppComponents.getAppEventBus().post(new AppEvents.OnBeforeApplicationQuitEvent());
        Platform.exit();
        return true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        // Read before the closing maintenance, then used at the very end to launch the update file
        // after everything else is shut down.
        String downloadedUpdateFile = AppConfig.getConfigValues().downloadedUpdateFile;
        doCollectionClosingMaintenance();
        // The server is stopped only after the database has been closed, or left open in server
        // mode.
        if (h2server != null) {
            h2server.stop();
        }
        CollectionManager.unlockCollection();
        IconFonts.deleteTempFontFiles();
        deleteTempFiles();

        AppComponents.getAppServerSession().logOut();

        // shutting down the http client shall be done last
        new Thread(() -> {
            try {
                Thread.sleep(250);
                AppComponents.getHttpClient().onShutdown();
            } catch (Exception e1) {
                Logger.error(e1);
            }
        }).start();

        Logger.info("===== Fermeture normale du collectionneur de recettes =====");

        if (downloadedUpdateFile != null) {
            ProcessBuilder pb;
            // On mac the file is handed to /usr/bin/open; elsewhere the downloaded file itself is
            // run as the command.
            if (AppComponents.getPlatformServices().getOSCode().equals("mac")) {
                pb = new ProcessBuilder("/usr/bin/open", downloadedUpdateFile);
            } else {
                pb = new ProcessBuilder(downloadedUpdateFile);
            }
            try {
                pb.start();
            } catch (IOException e) {
                Logger.error("quitAndLaunchUpdate failed", e);
            }
        }
    }

    private void deleteTempFiles() {
        try {
            // Only runs while a collection is open. Only top-level files are deleted, and
            // subdirectories are kept. A null listFiles result throws, which lands in the catch
            // and is logged.
            if (AppComponents.getCollectionManager().isCollectionOpen()) {
                File tempDir = AppConfig.getCDRTempDir();
                for (File f : tempDir.listFiles()) {
                    if (!f.isDirectory())
                    {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("shutdownMaintenance: erreur en effaçant les fichiers temporaires.", e);
        }
    }

    @Override
    public void onResume() {
    }

    // closes the database and prunes recent collections that no longer exist
    public void doCollectionClosingMaintenance() {
        MainApp._isQuitting = true;
        try {
            // In server mode the database is left open; onStop stops the TCP server afterwards.
            if (!_h2InServerMode) {
                MyBatis.closeDatabase();
            }
        } catch (Exception e) {
            Logger.error("shutdownMaintenance: erreur en fermant IBatis.", e);
        }

        // iterate recent collections items to make sure all directories still
        // contain a collection.
        List<String> recentCollectionsDirs = AppConfig.getConfigValues().recentCollectionsPath;
        int count = recentCollectionsDirs.size();
        // Removal goes through the iterator, because removing from the list while iterating could
        // throw ConcurrentModificationException.
        for (Iterator<String> iterator = recentCollectionsDirs.iterator(); iterator.hasNext();) {
            String dir = iterator.next();
            if (!CollectionManager.doesDirContainCollection(dir)) {
                iterator.remove();
            }
        }
        // Config is committed only if at least one directory was pruned, detected by comparing the
        // size before and after.
        if (recentCollectionsDirs.size() != count) {
            AppConfig.commitConfigValues();
        }
    }
}
