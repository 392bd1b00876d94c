/*
 * Builds the advanced settings page: collection location (move or open it), interface language,
 * recipe reindexing, error-log viewing and the multi-collection toggle, stacked in a scrollable
 * VBox. getRootPane builds the UI once, and each layout method appends its section to the shared
 * _pane in call order, so _pane must exist before any of them runs. Button and listener handlers
 * delegate to the inner Controller, which writes and commits AppConfig values, posts events on the
 * app event bus, or starts background work with a progress dialog. onShow registers the page on
 * the event bus so that CollectionOpenedEvent refreshes the path field, and onLeave unregisters
 * it.
 */
package com.teltevio.desktop.config;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.utils.DirUtils;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRCombo;
import com.teltevio.desktop.controls.MonitorableTaskProgressDialog;
import com.teltevio.desktop.controls.ProgressDialog;
import com.teltevio.desktop.utils.StyleUtils;
import com.teltevio.desktop.utils.UIUtils;
import com.teltevio.platforms.DesktopPlatform;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.GlyphIcons;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;

public class AdvancedOptionsPage implements IConfigPage {

    private ScrollPane _scrollPane;
    private VBox _pane;
    /**
     * An inner (non-static) class, so its handlers read the page's _pane and _tfCollectionDir
     * directly.
     */
    private Controller _controller = new Controller();
    /**
     * Created by layoutDatabaseLocationSection, so it exists only after getRootPane has run once;
     * the open-folder handler reads the directory back from it.
     */
    private TextField _tfCollectionDir;

    @Override
    public GlyphIcons getIcon() {
        return MaterialDesignIcon.SETTINGS;
    }

    @Override
    public String getShortLabel() {
        return R.text("configdialog.advancedmenu");
    }

    @Override
    public Node getRootPane() {

        // Built on the first call only; later calls return the same scroll pane with its existing
        // state.
        if (_pane == null) {
            _pane = new VBox(UIUtils.DEFAULT_PADDING);
            _pane.getStyleClass().add("basebgcolor");
            _pane.setPadding(new Insets(UIUtils.DEFAULT_PADDING));

            // Each layout method appends to _pane, so this order is the on-screen order of the
            // sections.
            layoutDatabaseLocationSection();
            layoutLanguageSection();
            layoutReindexSection();
            layoutErrorLogSection();
            layoutMultipleCollectionOptionSection();

            // Wrap the pane in a scrollpane so every section stays reachable
            _scrollPane = new ScrollPane(_pane);
            _scrollPane.getStyleClass().add("no-border-scroll-pane");
            _scrollPane.setFitToWidth(true);
        }

        return _scrollPane;
    }

    @Subscribe
    public void onCollectionOpened(AppEvents.CollectionOpenedEvent event) {
        // Only the displayed path changes here; the enabled state of the buttons and their
        // handlers stay as they were set at build time.
        _tfCollectionDir.setText(event._collectionDir);
    }

    // ---------------------------------------------------------------------------------------------
    // UI Layout
    // ---------------------------------------------------------------------------------------------

    private void layoutDatabaseLocationSection() {
        Label header = createSectionHeader(R.text("cfg.fileslocation"), false);

        Label explain = new Label(R.text("cfg.filelocexplain"));

        _tfCollectionDir = new TextField();
        _tfCollectionDir.setMaxWidth(Double.MAX_VALUE);
        _tfCollectionDir.setEditable(false); // The path can't be edited manually in the text field.

        // Read once when the page is built: the move and open buttons are enabled, and their
        // handlers attached, only if a collection is open at that moment.
        boolean isCollectionOpen = AppComponents.getCollectionManager().isCollectionOpen();

        HBox buttonRow = new HBox(UIUtils.DEFAULT_PADDING);
        Button btChange = new Button(R.text("cfg.btmove"));
        btChange.setDisable(!isCollectionOpen);
        buttonRow.getChildren().add(btChange);
        Button btOpen = new Button(R.text("cfg.openfolder"));
        buttonRow.getChildren().add(btOpen);
        btOpen.setDisable(!isCollectionOpen);

        _pane.getChildren().addAll(header, explain, _tfCollectionDir, buttonRow);

        if (isCollectionOpen) {
            String dir = AppComponents.getCollectionManager().getCurrentCollectionDir();
            _tfCollectionDir.setText(dir);

            btChange.setOnAction(event -> _controller.onMoveCollectionClicked(event));
            btOpen.setOnAction(event -> _controller.onOpenCollectionDirClicked(event));
        } else {
            // Placeholder text; with the open button disabled it is never handed to the file
            // explorer.
            _tfCollectionDir.setText(R.text("cfg.nocollection"));
        }
    }

    private void layoutLanguageSection() {

        CDRCombo<String> comboBox = new CDRCombo<>();
        comboBox.setPrefWidth(100);
        // Labels are language names in the current default locale (under a French default,
        // "anglais" and "français"); index 0 means English and index 1 French, both here and in
        // the listener below.
        comboBox.getItems().add(Locale.ENGLISH.getDisplayLanguage(Locale.getDefault()));
        comboBox.getItems().add(Locale.FRENCH.getDisplayLanguage(Locale.getDefault()));

        Label label = createSectionHeader(R.text("configdialog.languageheader"), true);

        Label restartHint = new Label(R.text("configdialog.restart"));
        Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ALERT_BOX, "24px");
        icon.setFill(Color.web("CC0000"));
        restartHint.setGraphic(icon);

        _pane.getChildren().addAll(label, restartHint, comboBox);

        // Any default language other than "fr" selects English; selecting before the listener is
        // added keeps this initial choice from being saved.
        if (Locale.getDefault().getLanguage().equals("fr"))
            comboBox.getSelectionModel().select(1);
        else
            comboBox.getSelectionModel().select(0);

        comboBox.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
               // Maps the combo index back to a language code: 0 gives "en" and every other index
               // gives "fr".
               String lang = newValue.intValue() == 0 ? "en" : "fr";
                _controller.onLanguageChanged(lang);
        });
    }

    private void layoutReindexSection() {
        Label header = createSectionHeader(R.text("cfg.reindexhead"), true);

        Label explain = new Label(R.text("cfg.reindexexplain"));

        Button btReindex = new Button(R.text("cfg.reindexbt"));

        _pane.getChildren().addAll(header, explain, btReindex);

        btReindex.setOnAction(event -> _controller.reindexRecipes());

        boolean isCollectionOpen = AppComponents.getCollectionManager().isCollectionOpen();
        // Reindexing needs an open collection, again checked only at build time.
        btReindex.setDisable(!isCollectionOpen);
    }

    private void layoutErrorLogSection() {

        Label header = createSectionHeader(R.text("cfg.loghead"), true);

        Button bt = new Button(R.text("cfg.btshowlog"));

        bt.setOnAction(event -> _controller.showErrorLog());

        _pane.getChildren().addAll(header, bt);
    }

    private void layoutMultipleCollectionOptionSection() {

        Label header = createSectionHeader(R.text("cfg.multicolhead"), true);

        // textflow = [notRecommended, explanation]
        Text notRecommanded = new Text(R.text("cfg.nonrec") + " ");
        notRecommanded.setStyle("-fx-fill:#CC0000;-fx-font-family:\"Roboto Medium\";-fx-font-smoothing-type: lcd");
        Text explain = new Text(R.text("cfg.multicolexplain"));
        explain.setStyle("-fx-font-smoothing-type: lcd");
        TextFlow textFlow = new TextFlow(notRecommanded, explain);

        CheckBox checkBox = new CheckBox();
        // The checkbox starts from the stored setting, and each later toggle is persisted by the
        // listener.
        checkBox.setSelected(AppConfig.getConfigValues().multiColllectionsFeatureEnabled);
        checkBox.selectedProperty().addListener((observable, oldValue, enabled) -> _controller.onToggleMulticollectionFeature(enabled));
        checkBox.setWrapText(true);

        // Make the label clickable
        textFlow.setOnMouseClicked(event -> checkBox.setSelected(! checkBox.isSelected()));

        HBox hbox = new HBox(UIUtils.DEFAULT_PADDING);
        HBox.setHgrow(textFlow, Priority.ALWAYS);
        hbox.setAlignment(Pos.TOP_LEFT);
        hbox.getChildren().addAll(checkBox, textFlow);

        _pane.getChildren().addAll(header, hbox);
    }

    @Override
    public boolean onLeave() {
        // Stops event delivery while the page is not visible; returning true lets the dialog leave
        // the page.
        AppComponents.getAppEventBus().unregister(this);
        return true;
    }

    @Override
    public void onShow() {
        // Registers this object so its @Subscribe methods receive collection-opened events while
        // the page is shown.
        AppComponents.getAppEventBus().register(this);
    }

    // ---------------------------------------------------------------------------------------------
    // Controller
    // ---------------------------------------------------------------------------------------------

    private class Controller {

        private void onMoveCollectionClicked(ActionEvent event) {

            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle(R.text("cfg.selectcollectiondir"));
            Window win = _pane.getScene().getWindow();
            // showDialog returns null when the user cancels; nothing is moved in that case.
            File newDir = chooser.showDialog(win);

            if (newDir == null) {
                return;
            }

            // The progress dialog is shown before the move starts and is passed to moveCollection
            // as its progress reporter.
            MonitorableTaskProgressDialog monitorableTaskProgressDialog = new MonitorableTaskProgressDialog(win);
            monitorableTaskProgressDialog.setTitle(R.text("cfg.movingcollectiontitle"));
            monitorableTaskProgressDialog.show();

            AppComponents.getCollectionManager().moveCollection(
                    newDir,                                                 // newFolder
                    monitorableTaskProgressDialog,                          // progressReporter
                    (wasCancelled)-> {     // onSuccess
                        // The wasCancelled flag is not used; the dialog is closed either way,
                        // through Platform.runLater so the close runs on the JavaFX thread
                        // whichever thread calls back.
                        Platform.runLater(() -> monitorableTaskProgressDialog.close());
                    },
                    (error) -> {   // onError
                        Platform.runLater(() -> monitorableTaskProgressDialog.close());
                        // Notify the user of the wrongdoing
                        if (error instanceof DirUtils.InvalidDestinationException) {
                            ErrorHandler.get().showErrorMessage(error.getMessage(), error);
                        } else {
                            ErrorHandler.get().showGenericErrorMessage(error);
                        }
                    }
            );
        }

        private void onOpenCollectionDirClicked(ActionEvent event) {
            try {
                ((DesktopPlatform)AppComponents.getPlatformServices()).
                        openLocalDirInFileExplorer(_tfCollectionDir.getText());
            } catch (Exception e) {
                ErrorHandler.get().showGenericErrorMessage(e);
            }
        }

        private void onToggleMulticollectionFeature(Boolean enabled) {
            // The value is committed before the event is posted, so subscribers that read
            // AppConfig see the new setting.
            AppConfig.getConfigValues().multiColllectionsFeatureEnabled = enabled;
            AppConfig.commitConfigValues();
            AppComponents.getAppEventBus().post(new AppEvents.MultiCollectionFeatureToggledEvent(enabled));
        }

        private void reindexRecipes() {
            ProgressDialog progressDialog = new ProgressDialog(getRootPane().getScene().getWindow(), false);
            progressDialog.setTitle(R.text("cfg.reindexprogress"));
            progressDialog.show();

            // Running on another thread
            new Thread(() -> {
                try {
                    // current is cast to float before dividing so the fraction is not truncated by
                    // integer division: 3 of 12 gives 0.25, not 0.
                    AppComponents.getReindexer().reindexRecipes((current, total) -> Platform.runLater(() -> progressDialog.setProgress((float)current/total)));
                    // The last search is re-run only after a reindex that did not throw, so shown
                    // results reflect the new index.
                    AppComponents.getSearchClient().relaunchLastQuery();
                } catch (Exception e) {
                    ErrorHandler.get().showGenericErrorMessage(e);
                } finally {
                    // In the finally block the dialog closes after success and failure alike,
                    // posted to the JavaFX thread because this code runs on the worker thread.
                    Platform.runLater(progressDialog::forceClose);
                }
            }, "reindexer").start();
        }

        private void onLanguageChanged(String lang) {
            AppConfig.getConfigValues().appLanguage = lang;
            // Along with the new language, the next launch is flagged for a reindex, and both
            // values are committed together.
            AppConfig.getConfigValues().reindexOnNextLaunch = true;
            AppConfig.commitConfigValues();
        }

        public void showErrorLog() {

            try {
                // The log is shown in a separate decorated window rather than inside the config
                // dialog.
                Stage dialog = new Stage(StageStyle.DECORATED);
                dialog.setTitle(R.text("errordlg.title"));

                TextArea textArea = new TextArea();
                textArea.setStyle("-fx-font-family:monospace;-fx-font-size:10px");
                textArea.setPrefWidth(1000);
                textArea.setPrefHeight(600);
                textArea.setEditable(false);
                // Reads the whole log file into memory as UTF-8; a read failure reaches the
                // IOException handler below, so no window is shown then.
                textArea.setText(FileUtils.readFileToString(new File(Logger.getLogFilePath()), "utf-8"));

                Button btCopy = new Button(R.text("errordlg.copy"));
                // Copies the full log to the clipboard by selecting all text first; the text
                // remains selected afterwards.
                btCopy.setOnAction(event -> {
                    textArea.selectAll();
                    textArea.copy();
                });

                VBox.setVgrow(textArea, Priority.ALWAYS);

                StackPane buttonBar = new StackPane(btCopy);
                buttonBar.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
                buttonBar.getStyleClass().addAll("basebgcolor", "topborder");

                VBox layout = new VBox(textArea, buttonBar);

                Scene scene = new Scene(layout, Color.TRANSPARENT);
                StyleUtils.styleScene(scene);
                dialog.setScene(scene);
                // showAndWait blocks this handler until the log window is closed.
                dialog.showAndWait();

            } catch (IOException e) {
                // A failure to read the log is reported to the user with an error message.
                ErrorHandler.get().showGenericErrorMessage(e);
            }
        }
    }
}
