package com.teltevio.clientcore;

import com.teltevio.commons.utils.MonitorableTask;

import java.io.File;

/**
 * Opens, creates, closes, moves, backs up and restores recipe collections. Opening runs on a
 * worker thread and is reported by AppEvents: Opening, Progress, Opened; closing by AboutToClose
 * and Closed.
 */
public interface ICollectionManager {

	boolean isCollectionOpen();

	String getCurrentCollectionDir();

	CollectionDirs getCurrentCollectionDirs();

	String getLastCollectionOpeningProgressMessage();

	/**
	 * Creates the collection folder "name" inside dir and opens it.
	 *
	 * @return false when dir or the new folder already holds a collection.
	 */
	boolean createNewCollection(String name, File dir);

	void openExistingCollection(String dir);

	/** Opens the last collection, else a new collection in the user's documents. */
	void openCollectionAtLaunch();

	void moveCollection(File newDir, MonitorableTask.IProgressListener progressListener,
			MonitorableTask.ICompletedCallback completedCallback, MonitorableTask.IErrorCallback errorCallback);

	void backupCollection(File zipFile, MonitorableTask.IProgressListener progressListener,
			MonitorableTask.ICompletedCallback completedCallback, MonitorableTask.IErrorCallback errorCallback);

	void restoreBackup(File zipFile, String collectionDir, MonitorableTask.IProgressListener progressListener,
			MonitorableTask.ICompletedCallback completedCallback, MonitorableTask.IErrorCallback errorCallback);
}
