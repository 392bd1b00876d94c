/*
 * Keeps the open collection's folder tree in memory as an immutable model read from the folder
 * DAO. Each change writes through the DAOs in a MyBatis session, then reloads the whole tree and
 * posts FoldersLoadedEvent on the app bus.
 */
package com.teltevio.clientcore.rcpbrowser;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.data.IFolderDAO;
import com.teltevio.clientcore.data.IRecipeDAO;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.ImmutableFoldersModel;

import java.util.ArrayList;
import java.util.List;

public class FolderManager implements IFolderManager {

	/** Posted on the app bus once the folders are (re)loaded. */
	public static class FoldersLoadedEvent {
	}

	private final IFolderDAO _folderDAO;
	private final IRecipeDAO _recipeDAO;
	private final IAppEventBus _appEventBus;
	/**
	 * Volatile and replaced whole rather than changed, so a reader on another thread sees either
	 * the old tree or the new one; clear sets it back to null.
	 */
	private volatile ImmutableFoldersModel _folders;

	public FolderManager(IFolderDAO folderDAO, IRecipeDAO recipeDAO, IAppEventBus appEventBus) {
		_folderDAO = folderDAO;
		_recipeDAO = recipeDAO;
		_appEventBus = appEventBus;
	}

	@Override
	public Folder getFolder(int id) {
		// Read once into a local, so a clear between the null check and the lookup cannot cause a
		// null dereference.
		ImmutableFoldersModel folders = _folders;
		return folders == null ? null : folders.getFolder(id);
	}

	@Override
	public ImmutableFoldersModel getImmutableFoldersModel() {
		return _folders;
	}

	@Override
	public boolean containFolders() {
		ImmutableFoldersModel folders = _folders;
		return folders != null && folders.containFolders();
	}

	@Override
	public void loadFolders(boolean fireEvent) throws Exception {
		_folders = new ImmutableFoldersModel(MyBatis.inSession(_folderDAO::getAllFolders));
		if (fireEvent) {
			fireFoldersLoadedEvent();
		}
	}

	@Override
	public void clear() {
		_folders = null;
	}

	@Override
	public void fireFoldersLoadedEvent() {
		_appEventBus.post(new FoldersLoadedEvent());
	}

	@Override
	public void addFolder(String title, int parentId) throws Exception {
		MyBatis.inSession(() -> {
			_folderDAO.insertFolder(new Folder(parentId, title));
			return null;
		});
		loadFolders(true);
	}

	@Override
	public void updateFolder(int id, String title, int parentId) throws Exception {
		MyBatis.inSession(() -> {
			_folderDAO.updateFolder(id, title, parentId);
			return null;
		});
		loadFolders(true);
	}

	@Override
	public void deleteFolder(int id) throws Exception {
		List<Integer> folderIds = new ArrayList<>();
		// The ids come from the in-memory tree before anything is deleted, parent before children:
		// folder 3 with children 5 and 7, where 5 holds 9, gives [3, 5, 9, 7].
		addWithSubFolders(getFolder(id), folderIds);
		IRecipeManager recipeManager = AppComponents.getRecipeManager();
		MyBatis.inSession(() -> {
			// The recipes are deleted one by one through the recipe manager, before their folders
			// and in the same session.
			for (Integer recipeId : _recipeDAO.getRecipeIdsInFolders(folderIds)) {
				recipeManager.deleteRecipe(recipeManager.loadRecipe(recipeId), true);
			}
			for (Integer folderId : folderIds) {
				_folderDAO.deleteFolder(folderId);
			}
			return null;
		});
		loadFolders(true);
	}

	private void addWithSubFolders(Folder folder, List<Integer> folderIds) {
		folderIds.add(folder.getId());
		for (Folder child : folder.getChilds()) {
			addWithSubFolders(child, folderIds);
		}
	}
}
