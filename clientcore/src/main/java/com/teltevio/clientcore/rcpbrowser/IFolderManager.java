package com.teltevio.clientcore.rcpbrowser;

import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.ImmutableFoldersModel;

/**
 * The folders of the open collection, kept in memory once loaded. Changes reload them and post
 * FoldersLoadedEvent.
 */
public interface IFolderManager {

	/** Null when unknown or not loaded. */
	Folder getFolder(int id);

	/** Null before the folders are loaded. */
	ImmutableFoldersModel getImmutableFoldersModel();

	boolean containFolders();

	/**
	 * @param fireEvent true posts FoldersLoadedEvent once loaded
	 */
	void loadFolders(boolean fireEvent) throws Exception;

	void clear();

	void fireFoldersLoadedEvent();

	void addFolder(String title, int parentId) throws Exception;

	void updateFolder(int id, String title, int parentId) throws Exception;

	/** Deletes the folder, its sub-folders and their recipes. */
	void deleteFolder(int id) throws Exception;
}
