/*
 * Converts a V1 collection folder into a new V2 collection folder and can undo that conversion.
 * convertToNewV2Collection blocks its calling thread, so that thread must not be the JavaFX
 * thread. It queues showConfirmUpgradeDialog on the JavaFX thread and waits until it returns; the
 * dialog, with askV2Location and validateSelectedV2Location, fixes the target in
 * _v2CollectionPath. After confirmation moveV1FilesToV2Dir copies the renamed database files and
 * the pictures, posting progress events on the application event bus. rollbackUpgrade closes the
 * database and deletes the entries that the collection file filter accepts under that same target.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.ClientCoreRes;
import com.teltevio.clientcore.CollectionDirs;
import com.teltevio.clientcore.CollectionManager;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.clientcore.updater.IV1ToV2Updater;
import com.teltevio.commons.utils.DirUtils;
import com.teltevio.desktop.controls.ConfirmDialog;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * V1 to V2 upgrade utility. </br>
 * The upgrade consists in copying the pictures and database of the V1 collection into a new V2 collection folder.
 */
public class V1ToV2Updater implements IV1ToV2Updater {
	/**
	 * Root of the V1 collection, set on each conversion call and read by the dialog for the
	 * displayed path, the suggested target and the chooser's start folder.
	 */
	private Path _v1CollectionPath;
	/**
	 * Target V2 folder, null until a folder is picked or the dialog is confirmed, then used by the
	 * copy step and by rollbackUpgrade.
	 */
	private Path _v2CollectionPath;

	/**
	 * Converts a V1 collection into a V2 collection.
	 * Requires the root folder of V1 collection.
	 *
	 * @return The new V2 collection path on success, <code>null</code> otherwise.
	 */
	@Override
	public Path convertToNewV2Collection(File collectionDir) throws Exception {
		_v1CollectionPath = collectionDir.toPath();
		// Carries the dialog's answer from the JavaFX thread back to this thread; it stays false
		// if the dialog throws.
		final AtomicBoolean _upgradeConfirmed = new AtomicBoolean(false);

		// Queue the dialog showing at the next pass in the JavaFx event loop
		// when the current UI render cycle ends.
		synchronized (this) {
			// The task is queued while this thread holds the monitor, and wait() releases the
			// monitor only once waiting, so the task's notify cannot fire first and be lost.
			// Called on the JavaFX thread this would block forever, since the queued task could
			// never run.
			Platform.runLater(() -> {
				try {
					_upgradeConfirmed.set(showConfirmUpgradeDialog());
				} finally {
					// Resume
					synchronized(this) {
						// In finally so the waiting caller resumes even if building or showing the
						// dialog fails; the lambda's this is the updater itself, the same monitor
						// the caller waits on.
						this.notify();
					}
				}
			});
			this.wait();
		}

		if (!_upgradeConfirmed.get()) {
			// Cancel leaves the disk untouched and returns null, as the interface contract states.
			return null;
		}

		moveV1FilesToV2Dir();

		return _v2CollectionPath;
	}

	private void moveV1FilesToV2Dir() throws Exception {
		IAppEventBus eventBus = AppComponents.getAppEventBus();
		// A single event instance is reused; the copy loop below rewrites its message for each
		// progress step.
		AppEvents.CollectionOpeningProgressEvent event = new AppEvents.CollectionOpeningProgressEvent(ClientCoreRes.text("openprogress.copytov2"));

		eventBus.post(event);

		File v2CollectionDirAsFile = _v2CollectionPath.toFile();
		File v1CollectionDirAsFile = _v1CollectionPath.toFile();

		long availbableDiskSpace = v2CollectionDirAsFile.getUsableSpace();
		// Measures the whole V1 tree, so the check also counts files that are not copied, such as
		// the skipped tn500_ pictures.
		long collectionSize = FileUtils.sizeOfDirectory(v1CollectionDirAsFile);

		if (collectionSize > availbableDiskSpace) {
			throw new CollectionManager.NotEnoughDiskSpaceException();
		}

		// Create V2 necessary folders
		CollectionManager.createCollectionSubDirs(_v2CollectionPath.toAbsolutePath().toString());

		// Copy database files and rename 'collector.*'
		File v1dbDir = new File(v1CollectionDirAsFile, "database");
		// Only entries whose names begin with collector. (case-sensitive) are copied, and they
		// land directly in the V2 root, not in a database subfolder.
		FileUtils.copyDirectory(v1dbDir, v2CollectionDirAsFile, pathname -> pathname.getName().startsWith("collector."));

		for (File dbFile : v2CollectionDirAsFile.listFiles()) {
			String originalFileName = dbFile.getName();

			if (StringUtils.startsWithIgnoreCase(originalFileName, "collector.")) {
				// For example collector.data becomes recipes.data; the next line swaps that name
				// into the absolute path to give the rename target in the same folder.
				String newDbName = StringUtils.replace(originalFileName, "collector.", "recipes.");

				newDbName = StringUtils.replace(dbFile.getAbsolutePath(), originalFileName, newDbName);

				dbFile.renameTo(new File(newDbName));
			}
		}

		// Copy the '.jpg'/'.jpeg' pictures from 'rcppics' folder, skipping the 'tn500_xxx' files
		// The 'tn200_xxx' files go to the new 'thumbnails' folder
		File picDirBackup = new File(v1CollectionDirAsFile, "rcppics");
		File picDirNew = new File(CollectionDirs.getRecipePicturesDir(_v2CollectionPath.toAbsolutePath().toString()));
		File thumbsDir = new File(CollectionDirs.getRecipeThumbnailsDir(_v2CollectionPath.toAbsolutePath().toString()));
		// Entries are gathered first so the total is known before copying and progress can be
		// shown as a percentage.
		List<Path> filesToCopy = new ArrayList<>();

		try (DirectoryStream<Path> stream = Files.newDirectoryStream(picDirBackup.toPath(), "*.{jpg,jpeg}")) {
			for (Path entry : stream) {
				String fileName = entry.getFileName().toString();

				if (StringUtils.startsWith(fileName, "tn500_")) {
					continue;
				}

				filesToCopy.add(entry);
			}
		}

		String message = ClientCoreRes.text("openprogress.copytov2");
		float percent = 0;
		float ndx = 0;

		for (Path path : filesToCopy) {
			String fileName = path.getFileName().toString();
			// Taken before each copy, in float to avoid integer division: with 4 files the posted
			// values are 0, 25, 50 and 75, and the next event reports the upgrading step instead
			// of 100.
			percent = (ndx / (float) filesToCopy.size()) * 100;
			event._userMessage = message + " " + (int) percent + "%";

			eventBus.post(event);

			if (fileName.startsWith("tn200_")) {
				// Files.copy without options throws if the target exists, which the empty target
				// folder required by validation avoids; tn200_ files go to thumbnails, all others
				// to pictures.
				Files.copy(path, new File(thumbsDir, fileName).toPath());
			} else {
				Files.copy(path, new File(picDirNew, fileName).toPath());
			}
			ndx++;
		}

		// Report the next upgrade step
		eventBus.post(new AppEvents.CollectionOpeningProgressEvent(MessageFormat.format(ClientCoreRes.text("openprogress.upgrading"), 1)));
	}

	/**
	 * Displays a confirmation dialog asking the user if they want to upgrade their collection.
	 * @return <code>true</code> if the user confirmed the upgrade, <code>false</code> otherwise.
	 */
	private boolean showConfirmUpgradeDialog() {
		VBox pane = new VBox(UIUtils.DEFAULT_PADDING);

		pane.setPrefWidth(600.0);

		Label lbParag1 = new Label(R.text("v1v2updater.lbParag1"));
		Label lbFolderV1 = new Label(_v1CollectionPath.toAbsolutePath().toString());
		Label lbParag2 = new Label(R.text("v1v2updater.lbParag2"));

		lbParag1.setWrapText(true);
		lbParag2.setWrapText(true);
		lbFolderV1.setWrapText(true);
		lbFolderV1.getStyleClass().add("bold");

		// Suggests a sibling folder with a _v2 suffix, e.g. /data/MyRecipes gives
		// /data/MyRecipes_v2.
		String suggestedFolder = _v1CollectionPath.getParent().resolve(_v1CollectionPath.getFileName() + "_v2").toAbsolutePath().toString();
		TextField tfFolderV2 = new TextField(suggestedFolder);

		tfFolderV2.setMaxWidth(Double.MAX_VALUE);

		Button btSelectFolder = new Button();

		btSelectFolder.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.FOLDER, "24px"));

		HBox rowV2Folder = new HBox(UIUtils.DEFAULT_PADDING, tfFolderV2, btSelectFolder);

		rowV2Folder.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(tfFolderV2, Priority.ALWAYS);
		VBox.setMargin(lbParag2, new Insets(UIUtils.DEFAULT_PADDING, 0, 0, 0));

		pane.getChildren().addAll(lbParag1, lbFolderV1, lbParag2, rowV2Folder);

		// A picked folder replaces the field text; the field's final text, not this assignment,
		// decides the target on OK.
		btSelectFolder.setOnAction(event -> {
			File v2Folder = askV2Location();

			if (v2Folder != null) {
				_v2CollectionPath = v2Folder.toPath();
				tfFolderV2.setText(v2Folder.getAbsolutePath());
			}
		});

		ConfirmDialog dlg = new ConfirmDialog(JfxAppComponents.getMainWindow().getWindow(), false,  UIUtils.SP(400)) {

			@Override
			public void onDialogShown() {
				setTitle(R.text("v1v2updater.dlgtitle"));
				btSelectFolder.requestFocus();
			}

			@Override
			public void acceptDialog() {
				// The accept is passed on only when the typed folder passes validation; otherwise
				// the user has already seen a warning.
				if (validateSelectedV2Location(tfFolderV2.getText())) {
					super.acceptDialog();
				}
			}
		};

		dlg.setContent(pane);
		dlg.setOkButtonText(R.text("global.continue"));
		dlg.setCancelButtonText(R.text("global.cancel"));

		if (dlg.openDialog() == StandardDialog.DialogResult.OK) {
			// Read from the text field so a hand-edited path counts as well as one picked with the
			// button.
			_v2CollectionPath = new File(tfFolderV2.getText()).toPath();
			return true;
		}
		return false;
	}

	/**
	 * Accepts a missing folder by creating it, or an existing empty directory; blank text, a
	 * failed creation, a plain file, a non-empty folder or an unreadable one each show a warning
	 * and return false.
	 */
	private boolean validateSelectedV2Location(String selectedDir) {
		if (StringUtils.isBlank(selectedDir)) {
			WarnDialog.warn(R.text("v1v2updater.err_blank_folder"));
			return false;
		}

		File f = new File(selectedDir);

		// mkdir creates only the last path element, so a missing parent makes creation fail; a
		// folder just created is empty and passes the check below.
		if (!f.exists() && !f.mkdir()) {
			WarnDialog.warn(R.text("v1v2updater.invaliddir"));
			return false;
		} else if (!f.isDirectory()) {
			WarnDialog.warn(R.text("v1v2updater.invaliddir"));
			return false;
		} else {
			// Must be an empty folder if it exists
			try {
				if (DirUtils.isDirEmpty(f.toPath())) {
					return true;
				} else {
					WarnDialog.warn(R.text("err.folder_not_empty"));
					return false;
				}
			} catch (IOException e) {
				WarnDialog.warn(R.text("err.folder_not_empty"));
				Logger.error(e);
				return false;
			}
		}
	}

	/**
	 * Prompt user to create a new empty folder for their V2 collection location.
	 *
	 * @return The new V2 collection folder.
	 */
	private File askV2Location() {
		DirectoryChooser chooser = new DirectoryChooser();

		chooser.setTitle(R.text("cfg.selectcollectiondir"));
		// Starts browsing beside the V1 folder, where the suggested target also lives.
		chooser.setInitialDirectory(_v1CollectionPath.getParent().toFile());

		File selectedDir = chooser.showDialog(JfxAppComponents.getMainWindow().getWindow());

		if (selectedDir != null) {
			boolean validDir;

			try {
				// An unreadable folder is treated like a non-empty one.
				validDir = DirUtils.isDirEmpty(selectedDir.toPath());
			} catch (IOException e) {
				Logger.error(e);
				validDir = false;
			}

			if (!validDir) {
				WarnDialog.warn(R.text("err.folder_not_empty"));
				// Null tells the button handler to leave the text field unchanged.
				return null;
			} else {
				return selectedDir;
			}
		} else {
			return null;
		}
	}

	@Override
	@SuppressWarnings("restriction")
	public void rollbackUpgrade() {
		// Closing the database first releases its open files so they can be deleted; a failure is
		// only logged and deletion still goes ahead.
		try {
			// Be sure nothing is currently running in the database
			MyBatis.closeDatabase();
		} catch (Exception e) {
			Logger.error(e);
		}

		// Delete all new V2 collection files
		if (_v2CollectionPath != null && Files.isDirectory(_v2CollectionPath)) {
			// Only entries the collection filter accepts are removed, so other content in the V2
			// folder is kept; with no target set or no folder on disk nothing is deleted.
			CollectionManager.CollectionFileFilter fileFilter = new CollectionManager.CollectionFileFilter(_v2CollectionPath);

			try {
				Files.walkFileTree(_v2CollectionPath, new SimpleFileVisitor<Path>() {
					/**
					 * @see java.nio.file.SimpleFileVisitor#visitFile(java.lang.Object, java.nio.file.attribute.BasicFileAttributes)
					 */
					@Override
					public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
						if (fileFilter.accept(file)) Files.deleteIfExists(file);
						return super.visitFile(file, attrs);
					}

					/**
					 * @see java.nio.file.SimpleFileVisitor#postVisitDirectory(java.lang.Object, java.io.IOException)
					 */
					@Override
					public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
						// Directories are handled after their contents, so an accepted directory
						// has already lost its accepted files; any IOException ends the walk and
						// is logged below.
						if (fileFilter.accept(dir)) Files.deleteIfExists(dir);
						return super.postVisitDirectory(dir, exc);
					}
				});
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
}
