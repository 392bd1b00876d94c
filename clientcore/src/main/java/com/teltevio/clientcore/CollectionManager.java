/*
 * Opens, closes, moves, backs up and restores recipe collections, announcing each step on the
 * application event bus. Opening and every file task are queued on a single daemon worker, so they
 * run in submission order, and openCollection closes the previous collection before anything else.
 * An open collection is held by static lock state (file, FileLock, path) plus volatile
 * current-folder fields read from other threads. Move, backup and restore close the collection,
 * work on its files, then reopen it or its new location, reporting through MonitorableTask
 * callbacks.
 */
package com.teltevio.clientcore;

import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.clientcore.updater.IV1ToV2Updater;
import com.teltevio.commons.utils.DirUtils;
import com.teltevio.commons.utils.MonitorableTask;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;

/**
 * A collection is a folder holding the H2 database "recipes.*", the folders of CollectionDirs and
 * the lock file. Opening, closing, moving, backing up and restoring run one at a time on a worker
 * thread.
 */
public class CollectionManager implements ICollectionManager {

	/**
	 * Each name is also the suffix of the text key that postOpenError looks up,
	 * "CollectionErrorCodes." plus the name.
	 */
	public enum CollectionErrorCodes {
		FolderDoesNotExist, DirIsCollection, NotACollection, CollectionLocked, UpgradeCancelled, OpenFailed
	}

	/** The folder holds no space for the copy. */
	public static class NotEnoughDiskSpaceException extends Exception {
		public NotEnoughDiskSpaceException() {
			super(ClientCoreRes.text("collectionmanager.notenoughspace"));
		}
	}

	/** The zip file is not a backup of a collection. */
	public static class InvalidBackupException extends Exception {
		public InvalidBackupException(String message) {
			super(message);
		}
	}

	/**
	 * Accepts the files and folders that belong to the collection whose root is given: the
	 * database files, the lock file and the collection's folders with everything inside them.
	 */
	public static class CollectionFileFilter implements DirectoryStream.Filter<Path> {
		private final Path _collectionRoot;

		public CollectionFileFilter(Path collectionRoot) {
			// Normalized absolute form, so relative entries and ".." segments compare correctly in
			// accept.
			_collectionRoot = collectionRoot.toAbsolutePath().normalize();
		}

		@Override
		public boolean accept(Path entry) throws IOException {
			Path path = entry.toAbsolutePath().normalize();
			// The root itself is rejected because its relative path would have no first name to
			// test.
			if (!path.startsWith(_collectionRoot) || path.equals(_collectionRoot)) {
				return false;
			}
			// Only the first segment below the root decides, so anything at any depth under
			// pictures, thumbnails or index is accepted; root/pictures/a/b.jpg gives "pictures".
			// Database files match by the "recipes." prefix, so recipes.mv.db and recipes.trace.db
			// pass but an entry named just recipes does not.
			String first = _collectionRoot.relativize(path).getName(0).toString();
			return first.startsWith(DB_NAME + ".") || first.equals(LOCK_FILE_NAME) || COLLECTION_SUB_DIRS.contains(first);
		}
	}

	static final String DB_NAME = "recipes";
	static final String LOCK_FILE_NAME = "collection.lock";
	/** Folders of a collection; "index" holds the search index. */
	static final List<String> COLLECTION_SUB_DIRS = List.of(CollectionDirs.PICTURES_DIR, CollectionDirs.THUMBNAILS_DIR, "index");

	/**
	 * Static, so one collection lock is held per JVM; lockCollection sets all three together and
	 * unlockCollection clears all three.
	 */
	private static RandomAccessFile _lockFile;
	private static FileLock _lock;
	private static Path _lockPath;

	private final IAppEventBus _eventBus;
	private final IPlatformSpecificServices _platform;
	/**
	 * One daemon thread: queued opens and tasks never overlap, and a pending task does not keep
	 * the JVM from exiting.
	 */
	private final ExecutorService _worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "collection manager");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Volatile because they are written on the worker thread and read from others; a null folder
	 * means no collection is open.
	 */
	private volatile String _currentCollectionDir;
	private volatile CollectionDirs _currentCollectionDirs;
	private volatile String _lastProgressMessage = "";

	public CollectionManager(IAppEventBus eventBus, IPlatformSpecificServices platform) {
		_eventBus = eventBus;
		_platform = platform;
		// Keeps the last progress message, whoever posted it (the V1 updater posts its own).
		_eventBus.register(this);
	}

	/**
	 * Receives this class's own progress posts as well, including the reindex percentages, so the
	 * field always holds the latest message seen.
	 */
	@Subscribe
	public void onProgress(AppEvents.CollectionOpeningProgressEvent event) {
		_lastProgressMessage = event._userMessage;
	}

	// ---------------------------------------------------------------------------------------------
	// Static helpers
	// ---------------------------------------------------------------------------------------------

	public static boolean doesDirContainCollection(String dir) {
		if (dir == null) {
			return false;
		}
		// A collection is recognised by its database file in either H2 storage format; listFiles
		// returns null when dir is not a readable folder, which counts as no collection.
		File[] dbFiles = new File(dir).listFiles((d, name) -> name.equals(DB_NAME + ".mv.db") || name.equals(DB_NAME + ".h2.db"));
		return dbFiles != null && dbFiles.length > 0;
	}

	public static void createCollectionSubDirs(String collectionDir) {
		for (String subDir : COLLECTION_SUB_DIRS) {
			// Existing folders are left as they are, so this runs on every open, new or existing.
			new File(collectionDir, subDir).mkdirs();
		}
	}

	/** Releases and deletes the lock file of the open collection, if any. */
	public static synchronized void unlockCollection() {
		// _lockPath is set together with _lock and _lockFile, so null here means no lock is held.
		if (_lockPath == null) {
			return;
		}
		try {
			_lock.release();
			_lockFile.close();
			Files.deleteIfExists(_lockPath);
		} catch (IOException e) {
			Logger.error("Could not remove the collection lock " + _lockPath, e);
		}
		// Cleared even after an IOException, so a later lockCollection starts from a clean state.
		_lock = null;
		_lockFile = null;
		_lockPath = null;
	}

	/** @return false when another program holds the lock of that collection. */
	private static synchronized boolean lockCollection(String collectionDir) throws IOException {
		Path path = Paths.get(collectionDir, LOCK_FILE_NAME);
		// Opening with "rw" creates the lock file when it does not exist yet.
		RandomAccessFile file = new RandomAccessFile(path.toFile(), "rw");
		FileLock lock;
		try {
			// tryLock returns null at once when another process holds the lock; when this JVM
			// already holds it, OverlappingFileLockException is thrown instead, and both cases
			// mean locked.
			lock = file.getChannel().tryLock();
		} catch (OverlappingFileLockException e) {
			lock = null;
		} catch (IOException e) {
			// The file is closed on each failure path, so a refused or failed lock keeps no handle
			// open.
			file.close();
			throw e;
		}
		if (lock == null) {
			file.close();
			return false;
		}
		// Only reached with a lock in hand; openCollection has already released any previous lock
		// through closeCollection.
		_lockFile = file;
		_lock = lock;
		_lockPath = path;
		return true;
	}

	/** A version 1 collection keeps its database as database/collector.* */
	private static boolean isV1Collection(File dir) {
		// listFiles returns null when the database folder is missing, which counts as not version
		// 1.
		File[] dbFiles = new File(dir, "database").listFiles((d, name) -> name.startsWith("collector."));
		return dbFiles != null && dbFiles.length > 0;
	}

	// ---------------------------------------------------------------------------------------------
	// State
	// ---------------------------------------------------------------------------------------------

	@Override
	public boolean isCollectionOpen() {
		return _currentCollectionDir != null;
	}

	@Override
	public String getCurrentCollectionDir() {
		return _currentCollectionDir;
	}

	@Override
	public CollectionDirs getCurrentCollectionDirs() {
		return _currentCollectionDirs;
	}

	@Override
	public String getLastCollectionOpeningProgressMessage() {
		return _lastProgressMessage;
	}

	// ---------------------------------------------------------------------------------------------
	// Opening and closing
	// ---------------------------------------------------------------------------------------------

	@Override
	public boolean createNewCollection(String name, File dir) {
		// Refuses when the parent folder or the target folder already holds a collection. The open
		// runs later on the worker, so true only means the open was queued; its outcome arrives as
		// a CollectionOpenedEvent.
		File collectionDir = new File(dir, name);
		if (doesDirContainCollection(dir.getAbsolutePath()) || doesDirContainCollection(collectionDir.getAbsolutePath())) {
			return false;
		}
		collectionDir.mkdirs();
		_worker.execute(() -> openCollection(collectionDir.getAbsolutePath(), true));
		return true;
	}

	@Override
	public void openExistingCollection(String dir) {
		_worker.execute(() -> openCollection(dir, false));
	}

	@Override
	public void openCollectionAtLaunch() {
		// Choice order: the last opened path, then the most recent entry, else a default folder in
		// the user's documents, which is opened as new only while it holds no database.
		AppConfigValues config = AppConfig.getConfigValues();
		if (config.lastCollectionOpenedPath != null) {
			openExistingCollection(config.lastCollectionOpenedPath);
		} else if (!config.recentCollectionsPath.isEmpty()) {
			openExistingCollection(config.recentCollectionsPath.get(0));
		} else {
			File dir = new File(_platform.getUserDocumentDir(), ClientCoreRes.text("collectionmanager.defaultname"));
			dir.mkdirs();
			_worker.execute(() -> openCollection(dir.getAbsolutePath(), !doesDirContainCollection(dir.getAbsolutePath())));
		}
	}

	/** Runs on the worker thread. */
	private void openCollection(String dir, boolean isNew) {
		// Any previous collection is closed first, so its about-to-close and closed events come
		// before this one's opening events.
		closeCollection();
		// Set directly as well as through the event: with a bus like AppEventBus2, a post from the
		// worker reaches handlers only later, on the UI thread.
		_lastProgressMessage = ClientCoreRes.text("openprogress.opening");
		_eventBus.post(new AppEvents.CollectionOpeningEvent());
		_eventBus.post(new AppEvents.CollectionOpeningProgressEvent(_lastProgressMessage));

		IV1ToV2Updater updater = null;
		// A pending reindex from the settings is honoured here, and an upgraded version 1
		// collection forces one too.
		boolean reindex = AppConfig.getConfigValues().reindexOnNextLaunch;
		boolean locked = false;
		try {
			File dirFile = new File(dir);
			if (!dirFile.isDirectory()) {
				postOpenError(dir, CollectionErrorCodes.FolderDoesNotExist);
				return;
			}
			// A new collection skips this check since its folder has no database yet. Otherwise a
			// folder without a version 2 database is tried as version 1: the updater converts it
			// into another folder, null leads to UpgradeCancelled, and dir then points at the
			// converted folder.
			if (!isNew && !doesDirContainCollection(dir)) {
				if (!isV1Collection(dirFile)) {
					postOpenError(dir, CollectionErrorCodes.NotACollection);
					return;
				}
				updater = AppComponents.getV1ToV2Updater();
				Path v2Dir = updater.convertToNewV2Collection(dirFile);
				if (v2Dir == null) {
					postOpenError(dir, CollectionErrorCodes.UpgradeCancelled);
					return;
				}
				dir = v2Dir.toAbsolutePath().toString();
				reindex = true;
			}

			// The lock is taken before the database is touched, so a second program holding it
			// gets CollectionLocked instead; locked tells the cleanup below whether to release it.
			if (!lockCollection(dir)) {
				postOpenError(dir, CollectionErrorCodes.CollectionLocked);
				return;
			}
			locked = true;
			createCollectionSubDirs(dir);
			// The database upgrade runs only after a version 1 conversion in this same call.
			if (updater != null) {
				V1DatabaseUpgrade.upgrade(dir);
			}
			MyBatis.init(dir);

			// The folder is published only after the database is initialised, so isCollectionOpen
			// stays false while opening is under way.
			_currentCollectionDir = dir;
			_currentCollectionDirs = new CollectionDirs(dir);
			addToRecentCollections(dir);

			if (reindex) {
				String message = ClientCoreRes.text("openprogress.reindexing");
				// The percentage uses integer division: 37 of 120 gives 3700 / 120 = 30%.
				AppComponents.getReindexer().reindexRecipes((current, total) ->
						_eventBus.post(new AppEvents.CollectionOpeningProgressEvent(message + " " + (current * 100 / total) + "%")));
				// The flag is cleared and saved only after a reindex that did not throw, so a
				// failed reindex is retried on the next open.
				AppConfig.getConfigValues().reindexOnNextLaunch = false;
				AppConfig.commitConfigValues();
			}
		} catch (Exception e) {
			// Undoes what may have been done, in reverse order: fields, database, lock, then the
			// version 1 conversion. The failure still ends in one CollectionOpenedEvent carrying
			// OpenFailed and the exception's message.
			Logger.error("Could not open the collection " + dir, e);
			_currentCollectionDir = null;
			_currentCollectionDirs = null;
			closeDatabase();
			if (locked) {
				unlockCollection();
			}
			if (updater != null) {
				updater.rollbackUpgrade();
			}
			_eventBus.post(new AppEvents.CollectionOpenedEvent(dir, CollectionErrorCodes.OpenFailed,
					ClientCoreRes.text("CollectionErrorCodes.OpenFailed") + "\n" + e.getMessage()));
			return;
		}
		// dir may be the converted version 2 folder rather than the one requested.
		_eventBus.post(new AppEvents.CollectionOpenedEvent(dir));
	}

	private void postOpenError(String dir, CollectionErrorCodes errorCode) {
		// For CollectionLocked the text key is "CollectionErrorCodes.CollectionLocked".
		_eventBus.post(new AppEvents.CollectionOpenedEvent(dir, errorCode, ClientCoreRes.text("CollectionErrorCodes." + errorCode.name())));
	}

	private void addToRecentCollections(String dir) {
		AppConfigValues config = AppConfig.getConfigValues();
		// Removing first keeps each path once and moves a reopened one to the front: [B, A] with A
		// opened becomes [A, B].
		config.recentCollectionsPath.remove(dir);
		config.recentCollectionsPath.add(0, dir);
		config.lastCollectionOpenedPath = dir;
		AppConfig.commitConfigValues();
	}

	/** Closes the open collection, if any. Runs on the worker thread. */
	private void closeCollection() {
		// Does nothing when no collection is open, so openCollection can call it unconditionally.
		if (_currentCollectionDir == null) {
			return;
		}
		// Listeners get the about-to-close event while the database is still open.
		_eventBus.post(new AppEvents.CollectionAboutToCloseEvent());
		closeDatabase();
		unlockCollection();
		_currentCollectionDir = null;
		_currentCollectionDirs = null;
		_eventBus.post(new AppEvents.CollectionClosedEvent());
	}

	private static void closeDatabase() {
		// Errors are logged, not thrown, so closing and the failed-open cleanup still reach the
		// unlock step.
		try {
			MyBatis.closeDatabase();
		} catch (Exception e) {
			Logger.error("Could not close the database.", e);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Move, backup, restore
	// ---------------------------------------------------------------------------------------------

	/**
	 * Runs body on the worker thread as a monitorable task: completed(true) when done,
	 * completed(false) when cancelled, error on failure.
	 */
	private void runTask(TaskBody body, MonitorableTask.IProgressListener progressListener,
			MonitorableTask.ICompletedCallback completedCallback, MonitorableTask.IErrorCallback errorCallback) {
		// Callers must pass all three callbacks: CollectionTask.run calls them without checking
		// for null.
		CollectionTask task = new CollectionTask(body);
		task.setProgressListener(progressListener);
		task.setCallback(completedCallback);
		task.setErrorCallback(errorCallback);
		_worker.execute(task);
	}

	private interface TaskBody {
		void run(CollectionTask task) throws Exception;
	}

	private static class CollectionTask extends MonitorableTask {
		private final TaskBody _body;

		CollectionTask(TaskBody body) {
			_body = body;
		}

		/**
		 * percent is the fraction done from 0 to 1, as callers compute it with i / size.
		 */
		void progress(float percent, String message) {
			_progressListener.onProgress(percent, message, this);
		}

		@Override
		public void run() {
			try {
				_body.run(this);
				// The completed callback runs only when the body returns normally; cancelling
				// counts as a normal return.
				_callback.onCompleted(!isCancelled());
			} catch (Exception e) {
				Logger.error(e);
				_errorCallback.onFail(e);
			}
		}
	}

	/** Files and folders of the collection at root, deepest first. */
	private static List<Path> listCollectionFiles(Path root) throws IOException {
		CollectionFileFilter filter = new CollectionFileFilter(root);
		List<Path> files = new ArrayList<>();
		// Files.walk gives each folder before its contents, and the root is tested too but
		// rejected by the filter.
		try (Stream<Path> walk = Files.walk(root)) {
			for (Path path : (Iterable<Path>) walk::iterator) {
				// The lock file is left out, so move, backup and delete never copy, zip or remove
				// it here.
				if (filter.accept(path) && !path.getFileName().toString().equals(LOCK_FILE_NAME)) {
					files.add(path);
				}
			}
		}
		return files;
	}

	private static void deleteCollectionFiles(Path root) throws IOException {
		List<Path> files = listCollectionFiles(root);
		// Walked backwards, so each folder's contents are deleted before the folder itself.
		for (int i = files.size() - 1; i >= 0; i--) {
			Files.deleteIfExists(files.get(i));
		}
	}

	@Override
	public void moveCollection(File newDir, MonitorableTask.IProgressListener progressListener,
			MonitorableTask.ICompletedCallback completedCallback, MonitorableTask.IErrorCallback errorCallback) {
		runTask(task -> {
			// Both paths are normalized so the inside-the-collection test below compares like with
			// like.
			Path from = Paths.get(_currentCollectionDir).toAbsolutePath().normalize();
			Path to = newDir.toPath().toAbsolutePath().normalize();
			// Rejects a destination inside the current collection, one that is not an existing
			// folder, and one that is not empty.
			if (to.startsWith(from) || !Files.isDirectory(to) || !DirUtils.isDirEmpty(to)) {
				throw new DirUtils.InvalidDestinationException(ClientCoreRes.text("collectionmanager.invaliddestination"));
			}
			List<Path> files = listCollectionFiles(from);
			// The whole collection folder, files outside the collection included, is measured
			// against the usable space at the destination.
			if (FileUtils.sizeOfDirectory(from.toFile()) > newDir.getUsableSpace()) {
				throw new NotEnoughDiskSpaceException();
			}

			// Closed before copying, so the database files are copied while closed and unlocked.
			closeCollection();
			String message = ClientCoreRes.text("collectionmanager.moving");
			for (int i = 0; i < files.size(); i++) {
				// Cancelling removes what was already copied and reopens the original collection;
				// the body then returns normally, so completed(false) follows.
				if (task.isCancelled()) {
					deleteCollectionFiles(to);
					openCollection(from.toString(), false);
					return;
				}
				task.progress((float) i / files.size(), message);
				// The path relative to the source is resolved against the destination, mirroring
				// the layout: from/pictures/x.jpg goes to to/pictures/x.jpg.
				Path target = to.resolve(from.relativize(files.get(i)).toString());
				if (Files.isDirectory(files.get(i))) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					Files.copy(files.get(i), target);
				}
			}
			// Originals are deleted only after every file is copied; the old path leaves the
			// recent list, and opening the new folder puts it at the front and saves the settings.
			deleteCollectionFiles(from);
			AppConfig.getConfigValues().recentCollectionsPath.remove(from.toString());
			openCollection(to.toString(), false);
		}, progressListener, completedCallback, errorCallback);
	}

	@Override
	public void backupCollection(File zipFile, MonitorableTask.IProgressListener progressListener,
			MonitorableTask.ICompletedCallback completedCallback, MonitorableTask.IErrorCallback errorCallback) {
		runTask(task -> {
			// Read before closing, since closeCollection clears it.
			String dir = _currentCollectionDir;
			Path root = Paths.get(dir);
			// The database files are copied while the database is closed.
			closeCollection();
			try {
				// Only regular files are added; their folders appear in the zip through the entry
				// paths.
				List<Path> files = listCollectionFiles(root).stream().filter(Files::isRegularFile).collect(Collectors.toList());
				ZipFile zip = new ZipFile(zipFile);
				String message = ClientCoreRes.text("collectionmanager.backingup");
				for (int i = 0; i < files.size(); i++) {
					if (task.isCancelled()) {
						break;
					}
					task.progress((float) i / files.size(), message);
					ZipParameters parameters = new ZipParameters();
					parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
					parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
					// Each file goes into the zip under its folder relative to the root, with
					// forward slashes, so pictures\a.jpg on Windows gets root folder "pictures/".
					// Root-level database files get none, which readBackupHeaders later requires.
					Path parent = root.relativize(files.get(i)).getParent();
					if (parent != null) {
						parameters.setRootFolderInZip(parent.toString().replace(File.separatorChar, '/') + "/");
					}
					zip.addFile(files.get(i).toFile(), parameters);
				}
				// A cancelled backup deletes the partial zip; a finished one gets the source
				// folder and the current time as its zip comment.
				if (task.isCancelled()) {
					Files.deleteIfExists(zipFile.toPath());
				} else {
					zip.setComment(dir + "\n" + DateFormat.getDateTimeInstance().format(new Date()));
				}
			} finally {
				// Runs even after a failure, so the collection is open again before the error
				// callback is called.
				openCollection(dir, false);
			}
		}, progressListener, completedCallback, errorCallback);
	}

	@Override
	public void restoreBackup(File zipFile, String collectionDir, MonitorableTask.IProgressListener progressListener,
			MonitorableTask.ICompletedCallback completedCallback, MonitorableTask.IErrorCallback errorCallback) {
		runTask(task -> {
			// The zip is checked before anything is closed or deleted, so an invalid backup leaves
			// the open collection untouched.
			List<FileHeader> headers = readBackupHeaders(zipFile);
			Path root = Paths.get(collectionDir);
			closeCollection();
			try {
				// Only the collection's own files under collectionDir are deleted, the lock file
				// excepted, before every entry is extracted there.
				deleteCollectionFiles(root);
				ZipFile zip = new ZipFile(zipFile);
				String message = ClientCoreRes.text("collectionmanager.restoring");
				for (int i = 0; i < headers.size(); i++) {
					task.progress((float) i / headers.size(), message);
					zip.extractFile(headers.get(i), collectionDir);
				}
			} finally {
				// collectionDir is reopened whether extraction finished or failed; it may differ
				// from the collection that was open before.
				openCollection(collectionDir, false);
			}
		}, progressListener, completedCallback, errorCallback);
	}

	/** @return the entries of the backup; a backup holds the collection's database at its root. */
	@SuppressWarnings("unchecked")
	private static List<FileHeader> readBackupHeaders(File zipFile) throws InvalidBackupException {
		try {
			List<FileHeader> headers = new ZipFile(zipFile).getFileHeaders();
			// The database must be a root-level entry: zip names use "/", so "recipes.mv.db"
			// qualifies and "pictures/recipes.x" does not.
			boolean hasDatabase = headers.stream().anyMatch(h -> h.getFileName().startsWith(DB_NAME + ".") && !h.getFileName().contains("/"));
			if (!hasDatabase) {
				throw new InvalidBackupException(ClientCoreRes.text("bak.invalidbackup"));
			}
			return headers;
		} catch (ZipException e) {
			// zip4j failures are turned into InvalidBackupException carrying zip4j's message.
			throw new InvalidBackupException(e.getMessage());
		}
	}
}
