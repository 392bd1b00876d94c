/*
 * Builds the update settings page: an about line with the version and the current year, a status
 * area for the update check, and a web view showing the change history. The page is built lazily
 * by getRootPane, which also subscribes to the UpdateDetector's check state, so each state change
 * redraws the status area through onCheckForUpdateStateChanged. When an update is found, the
 * install button runs downloadUpdate. It fetches the file into the user temp directory on a
 * MonitorableTask with a progress dialog. On success it stores the file path in the config and
 * quits the application, and onLeave removes the state listener.
 */
package com.teltevio.desktop.config;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.commons.items.AppUpdateInfo;
import com.teltevio.commons.utils.MonitorableTask;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.MainApp;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.MonitorableTaskProgressDialog;
import com.teltevio.desktop.services.UpdateDetector;
import com.teltevio.desktop.utils.UITimer;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.GlyphIcons;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;

import java.io.File;
import java.text.MessageFormat;
import java.util.Calendar;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import org.apache.commons.io.FilenameUtils;

/**
 * Gestion des mises à jour.
 */
class UpdateConfigPage implements IConfigPage {
    /**
     * Hidden once a download finishes without being cancelled.
     */
    private final ConfigDialog _parentDialog; // Parent.

    /**
     * Created on the first getRootPane call and returned as is afterwards.
     */
    private VBox _pane;
    /**
     * Holds at most one status node, because it is cleared before each state is drawn.
     */
    private StackPane _updateNotifPlaceHolder;

    /**
     * Kept in a field so that onLeave removes the very instance that was added.
     */
    private ChangeListener<UpdateDetector.CheckForUpdateState> _checkForUpdateStateChangeListener;
    private UpdateDetector _updateDetector;

    UpdateConfigPage(ConfigDialog parentDialog) {
        _parentDialog = parentDialog;
    }

    // __________________________________________________________________________
    // IConfigPage
    @Override
    public GlyphIcons getIcon() {
        return MaterialDesignIcon.NEW_BOX;
    }

    @Override
    public String getShortLabel() {
        return R.text("cfg.update");
    }

    @Override
    public Node getRootPane() {
        // Only the first call builds the page and registers the listener; later calls just return
        // the same pane.
        if (_pane == null) {
            //
            // ____(A PROPOS)_________________________________________________________________________________________
            //
            _pane = new VBox(UIUtils.DEFAULT_PADDING);
            _pane.setFillWidth(true);
            _pane.getStyleClass().add("basebgcolor");
            _pane.setPadding(new Insets(UIUtils.DEFAULT_PADDING, 0, 0, UIUtils.DEFAULT_PADDING));

            _pane.getChildren().add(createSectionHeader(R.text("cfg.about"), false));

            int year = Calendar.getInstance().get(Calendar.YEAR);
            Label lbCurrentVersion = new Label(R.text("global.soft_name") + " " + AppConfig.LATEST_CODE_VERSION.toString() + " " +
                    MessageFormat.format(R.text("cfg.copyright"), year));
            HBox aboutRow = new HBox(UIUtils.DEFAULT_PADDING);
            aboutRow.getChildren().add(lbCurrentVersion);

            _pane.getChildren().add(aboutRow);

            // NOTIFICATION LOCALISATION
            _updateNotifPlaceHolder = new StackPane();
            // NEGATIVE_INFINITY is the Region.USE_PREF_SIZE marker, so the area's minimum height
            // follows its content and it does not collapse.
            _updateNotifPlaceHolder.setMinHeight(Double.NEGATIVE_INFINITY);
            _updateNotifPlaceHolder.setAlignment(Pos.CENTER_LEFT);

            _pane.getChildren().add(_updateNotifPlaceHolder);

            //
            // ____(HISTORY)_________________________________________________________________________________________
            //

            _pane.getChildren().add(createSectionHeader(R.text("cfg.historyheader"), false));

            WebView webview = new WebView();
            // The web view sits in a StackPane wrapper so both can carry the "border" style class.
            StackPane webviewWrap = new StackPane(webview);
            webviewWrap.getStyleClass().add("border");
            webview.getStyleClass().add("border");

            // Chargement de l'historique des changements
            webview.getEngine().load(AppConfig.getChangeHistoryURL());

            //set width
            webview.setPrefWidth(Double.MAX_VALUE);
            // MAX_VALUE lets the web view stretch to the full width the VBox gives it.
            webview.setMaxWidth(Double.MAX_VALUE);

            _pane.getChildren().add(webviewWrap);

            //
            // MISES À JOUR
            //
            _updateDetector = JfxAppComponents.getUpdateDetector();
            _checkForUpdateStateChangeListener = (observable, oldValue, checkForUpdateState) -> {
                // Node updates are moved to the FX application thread with runLater, since scene
                // graph changes must happen there.
                Platform.runLater(() -> onCheckForUpdateStateChanged(checkForUpdateState));
            };
            // Draws the current state right away, because the listener only reports later changes.
            onCheckForUpdateStateChanged(_updateDetector.checkForUpdateStateProperty().get());
            _updateDetector.checkForUpdateStateProperty().addListener(_checkForUpdateStateChangeListener);
        }
        return _pane;
    }

    private void onCheckForUpdateStateChanged(UpdateDetector.CheckForUpdateState checkForUpdateState) {
        // Clearing first keeps one status view at a time; any state not handled below leaves the
        // area empty.
        _updateNotifPlaceHolder.getChildren().clear();

        switch (checkForUpdateState) {
            case Pending:
                ProgressIndicator progressIndicator = new ProgressIndicator();
                progressIndicator.setPrefSize(32, 32);
                progressIndicator.setMaxSize(32, 32);
                _updateNotifPlaceHolder.getChildren().add(progressIndicator);
                break;

            case UpdateDetected:
                Label lbInfo = new Label(R.text("masterheader.update_available") + ".");

                Button btUpgrade = new Button(R.text("cfg.btinstallupdate"));
                btUpgrade.getStyleClass().add("accept-button");
                // The install button is the only entry point to downloadUpdate.
                btUpgrade.setOnAction(event -> downloadUpdate());

                HBox pane = new HBox(UIUtils.DEFAULT_PADDING);
                pane.setAlignment(Pos.CENTER_LEFT);
                pane.getChildren().addAll(lbInfo, btUpgrade);

                _updateNotifPlaceHolder.getChildren().add(pane);
                break;

            case NoUpdate:
                Label lbNoUpdate = new Label(R.text("updatedetector.mostrecent"));
                lbNoUpdate.getStyleClass().addAll("confirmation", "bold");
                _updateNotifPlaceHolder.getChildren().add(lbNoUpdate);
                break;

            case Failed:
                Label lbFail = new Label(R.text("updatedetector.err"));
                lbFail.setWrapText(true);
                lbFail.getStyleClass().addAll("warning");
                _updateNotifPlaceHolder.getChildren().add(lbFail);
                break;

            default:
                break;
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public boolean onLeave() {
        // Detaches from the detector so it no longer redraws this page.
        _updateDetector.checkForUpdateStateProperty().removeListener(_checkForUpdateStateChangeListener);
        return false;
    }

    // __________________________________________________________________________
    private void downloadUpdate() {
        final AppUpdateInfo appUpdateInfo = _updateDetector.getAppUpdateInfo();
        final String url = appUpdateInfo.getUrlUpdate();
        // The file name is the last path segment of the URL, e.g. "a/b/setup.bin" gives
        // "setup.bin", and is placed in the user temp directory.
        final String fileName = FilenameUtils.getName(url);
        final File destFile = new File(AppConfig.get().platform().getUserTempDir(), fileName);

        // The dialog's owner is the page's window, so the pane must already be in a scene.
        final MonitorableTaskProgressDialog progressDialog = new MonitorableTaskProgressDialog(getRootPane().getScene().getWindow());
        progressDialog.setTitle(R.text("cfg.downloadingupdate"));
        progressDialog.show();

        // On défini la tache a exécuter pour le téléchargement
        final MonitorableTask downloadTask = new MonitorableTask() {
            @Override
            public void run() {
                // Names this task so the lambdas below can report progress and read the cancelled
                // flag.
                final MonitorableTask task = this;
                try {
                    AppComponents.getHttpClient().downloadFileToFile(url, destFile, (totalDownloaded, fileSize) -> {
                        // Progress is a fraction, e.g. 512 of 2048 bytes gives 0.25; the task's
                        // cancelled flag goes back to the HTTP client on every step.
                        _progressListener.onProgress(totalDownloaded / (float) fileSize, "", task);
                        return task.isCancelled();
                    });
                } catch (Exception e) {
                    // Any failure shows an error and marks the task cancelled, so the callback
                    // gets wasCancelled true and nothing is installed.
                    ErrorHandler.get().showGenericErrorMessage(e);
                    task.cancel();
                } finally {
                    // The finally block runs the completion callback once, on the FX thread,
                    // whether the download succeeded or failed.
                    Platform.runLater(() -> {
                        _callback.onCompleted(task.isCancelled());
                    });
                }
            }
        };

        // On défini l'action a executé a la fin du téléchargement
        downloadTask.setCallback(wasCancelled -> {
            // The progress dialog is hidden in every case; the remaining steps run only after a
            // download that was not cancelled.
            progressDialog.hide();
            // Le téléchargement n'a pas été annulé et s'est exécuté normalement
            if (!wasCancelled) {

                _parentDialog.hide();

                // Paramètrage du nom de fichier update.
                AppConfig.getConfigValues().downloadedUpdateFile = destFile.getAbsolutePath();
                AppConfig.commitConfigValues();

                // On quitte l'application.
                UITimer.runLater(500, () -> MainApp.get().quitApplication());
            }
        });

        // The dialog receives the onProgress calls made by the task.
        downloadTask.setProgressListener(progressDialog);

        // Starts the task
        downloadTask.start();
    }

}
