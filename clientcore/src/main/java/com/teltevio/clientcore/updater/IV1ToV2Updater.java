package com.teltevio.clientcore.updater;

import java.io.File;
import java.nio.file.Path;

/**
 * Converts a version 1 collection into a new version 2 collection folder.
 */
public interface IV1ToV2Updater {

	/**
	 * Blocks while the user chooses the V2 folder, so it must not run on the UI thread.
	 *
	 * @return the V2 collection folder, or null when the user cancelled.
	 */
	Path convertToNewV2Collection(File v1CollectionDir) throws Exception;

	/** Deletes what the conversion wrote into the V2 folder. */
	void rollbackUpgrade();
}
