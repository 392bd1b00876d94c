package com.teltevio.clientcore.data;

import com.teltevio.commons.items.Folder;

import java.util.List;

/**
 * FOLDERS table. Calls run in the session bound to the calling thread.
 */
public interface IFolderDAO {

	List<Folder> getAllFolders();

	/** Inserts the folder and sets its new id. */
	void insertFolder(Folder folder);

	void updateFolder(int id, String title, int parentId);

	void deleteFolder(int id);
}
