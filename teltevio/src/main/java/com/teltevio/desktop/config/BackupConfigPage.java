/*
 * Provides the settings page that backs up the open collection into a zip file or restores a
 * chosen zip into the current collection directory. getRootPane builds the controls once, and
 * onShow enables the two buttons only while a collection is open. Each action picks a starting
 * folder, shows a file chooser, then opens a progress dialog and passes it, with the file, to the
 * collection manager. The manager's callbacks close that dialog on the JavaFX thread and report
 * errors. A restore first reads the zip comment and asks for confirmation.
 */
package com.teltevio.desktop.config;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.CollectionManager;
import com.teltevio.clientcore.ICollectionManager;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.ConfirmDialog;
import com.teltevio.desktop.controls.MonitorableTaskProgressDialog;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.GlyphIcons;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;

import java.io.File;
import java.text.MessageFormat;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Window;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class BackupConfigPage implements IConfigPage {

	/**
	 * Built lazily by getRootPane and null until then; onShow and both click handlers use controls
	 * created there, so getRootPane must run first.
	 */
	private VBox _pane;

	private Button _btRestoreBackup;
	private Button _btLaunchBackup;

	@Override
	public GlyphIcons getIcon() {
		return MaterialDesignIcon.BACKUP_RESTORE;
	}

	@Override
	public String getShortLabel() {
		return R.text("configdialog.backupmenu");
	}

	@Override
	public Pane getRootPane() {
		// The same pane instance is returned on every later call, so callers can check whether it
		// already has a parent.
		if(_pane == null) {
			_pane = new VBox(UIUtils.DEFAULT_PADDING);
			_pane.getStyleClass().add("basebgcolor");
			_pane.setPadding(new Insets(UIUtils.DEFAULT_PADDING));

			Label headerBackup = createSectionHeader(R.text("backuppage.header"), false);

			_btLaunchBackup = new Button(R.text("backuppage.btbackup"));
			_btLaunchBackup.setOnAction(this::onLaunchBackupClicked);

			_btRestoreBackup = new Button(R.text("backuppage.btrestore"));
			_btRestoreBackup.setOnAction(this::onRestoreBackupClicked);

			HBox buttonsRow = new HBox(UIUtils.DEFAULT_PADDING);
			buttonsRow.getChildren().addAll(_btLaunchBackup, _btRestoreBackup);

			_pane.getChildren().addAll(headerBackup, buttonsRow);
		}

		return _pane;
	}

	/**
	 * Uses the saved last backup folder only when it is non-blank and still exists on disk. For
	 * example, a saved path to a deleted folder fails f.exists() and falls back to the user's
	 * documents folder.
	 */
	private File getInitialBackupDir() {
		File initialDir = null;
		String savedLastDir = AppConfig.getConfigValues().lastBackupDir;
		if(StringUtils.isNotBlank(savedLastDir)) {
			File f = new File(savedLastDir);
			if(f.exists())
				initialDir = f;
		}

		// On choisit par défaut le dossier documents de l'utilisateur.
		if(initialDir == null)
			initialDir = AppComponents.getPlatformServices().getUserDocumentDir();

		return initialDir;
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void onRestoreBackupClicked(ActionEvent event) {
		File initialDir = getInitialBackupDir();

		FileChooser chooser = new FileChooser();
		chooser.setTitle(R.text("backuppage.choosertitle"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(R.text("backuppage.chooserext"), "*.zip"));
		chooser.setInitialDirectory(initialDir);

		// The pane's window owns the chooser and the dialogs, so the pane must be attached to a
		// shown scene.
		Window win = _pane.getScene().getWindow();
		File backupFile = chooser.showOpenDialog(win);
		// A null file means the user closed the chooser; no restore is attempted.
		if(backupFile == null) return;

		ICollectionManager collectionManager = AppComponents.getCollectionManager();
		// The restore target is the directory of the currently open collection, which is formatted
		// into the confirmation text.
		String dir = collectionManager.getCurrentCollectionDir();

		try {
			// Opening the zip here validates it before anything is restored; a ZipException from
			// the constructor or getComment goes to the catch below.
			ZipFile zipFile = new ZipFile(backupFile);

			ConfirmDialog confirmDialog = ConfirmDialog.create(win);

			Label question = new Label(MessageFormat.format(R.text("backuppage.confirm"), dir));
			question.setWrapText(true);
			question.getStyleClass().add("bold");

			// The zip comment is shown read-only as the backup's description.
			TextArea textArea = new TextArea(zipFile.getComment());
			textArea.setPrefRowCount(3);
			textArea.setEditable(false);
			textArea.setFocusTraversable(false);
			textArea.setPrefWidth(Double.MAX_VALUE);
			VBox.setVgrow(textArea, Priority.ALWAYS);
			VBox.setMargin(question, new Insets(0,0,8,0));
			VBox.setMargin(textArea, new Insets(0,0,8,0));

			VBox vbox = new VBox();
			vbox.setPrefWidth(600);
			vbox.getChildren().addAll(question, new Label(R.text("backuppage.bakdescript")), textArea);

			confirmDialog.setContent(vbox);

			// Any result other than OK stops here, before the progress dialog or the restore
			// starts.
			if(confirmDialog.openDialog() != StandardDialog.DialogResult.OK)
				return; // Annulé

		} catch (ZipException e) {
			e.printStackTrace();
			// An unreadable zip is reported with the invalid-backup message and ends the handler
			// without calling restoreBackup.
			ErrorHandler.get().showErrorMessage(R.text("bak.invalidbackup"), e);
			return;
		}

		// The dialog is handed to restoreBackup as its progress monitor and stays open until one
		// of the two callbacks closes it.
		MonitorableTaskProgressDialog monitorableTaskProgressDialog = new MonitorableTaskProgressDialog(win);
		monitorableTaskProgressDialog.setTitle(R.text("backuppage.progressrestore"));
		monitorableTaskProgressDialog.show();

		// Both callbacks wrap close in Platform.runLater, so it runs on the JavaFX application
		// thread whatever thread calls back. The error path shows the invalid-backup message for
		// InvalidBackupException and a generic message otherwise.
		collectionManager.restoreBackup(backupFile, dir, monitorableTaskProgressDialog,
			wasCancelled -> Platform.runLater(monitorableTaskProgressDialog::close),
			error -> {
				Platform.runLater(monitorableTaskProgressDialog::close);
				if(error instanceof CollectionManager.InvalidBackupException)
					ErrorHandler.get().showErrorMessage(R.text("bak.invalidbackup"), error);
				else ErrorHandler.get().showGenericErrorMessage(error);
			});
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void onLaunchBackupClicked(ActionEvent event) {
		File initialDir = getInitialBackupDir();

		FileChooser chooser = new FileChooser();
		chooser.setTitle(R.text("backuppage.bakinto"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(R.text("backuppage.chooserext"), "*.zip"));
		chooser.setInitialDirectory(initialDir);

		Window win = _pane.getScene().getWindow();
		File backupFile = chooser.showSaveDialog(win);

		if(backupFile == null)
			return;

		// An existing regular file at the chosen path is deleted first, so the backup is written
		// to a new file; a chosen directory is left untouched.
		if(!backupFile.isDirectory() && backupFile.exists()) {
			FileUtils.deleteQuietly(backupFile);
		}

		MonitorableTaskProgressDialog monitorableTaskProgressDialog = new MonitorableTaskProgressDialog(win);
		monitorableTaskProgressDialog.setTitle(R.text("backuppage.progressbak"));
		monitorableTaskProgressDialog.show();

		// Same callback pattern as the restore: the first callback only closes the dialog, and the
		// second also shows a generic error.
		AppComponents.getCollectionManager().backupCollection(backupFile, monitorableTaskProgressDialog,
			wasCancelled -> Platform.runLater(monitorableTaskProgressDialog::close),
			error -> {
				Platform.runLater(monitorableTaskProgressDialog::close);
				ErrorHandler.get().showGenericErrorMessage(error);
			});
	}

	@Override
	public boolean onLeave() {
		return true;
	}

	@Override
	public void onShow() {
		// Re-evaluated each time the dialog shows this page. Both buttons stay disabled while no
		// collection is open.
		boolean disable = !AppComponents.getCollectionManager().isCollectionOpen();
		_btLaunchBackup.setDisable(disable);
		_btRestoreBackup.setDisable(disable);
	}
}
