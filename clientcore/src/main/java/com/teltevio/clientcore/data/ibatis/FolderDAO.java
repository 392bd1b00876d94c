/*
 * Maps each IFolderDAO call to one Folders mapper statement, run in the calling thread's session;
 * getSession throws IllegalStateException when the thread has none.
 */
package com.teltevio.clientcore.data.ibatis;

import com.teltevio.clientcore.data.IFolderDAO;
import com.teltevio.commons.items.Folder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderDAO implements IFolderDAO {

	@Override
	public List<Folder> getAllFolders() {
		return MyBatis.getSession().selectList("Folders.selectAll");
	}

	@Override
	public void insertFolder(Folder folder) {
		MyBatis.getSession().insert("Folders.insert", folder);
	}

	@Override
	public void updateFolder(int id, String title, int parentId) {
		// id, title and parentId are the names under which Folders.update gets its parameters.
		Map<String, Object> params = new HashMap<>();
		params.put("id", id);
		params.put("title", title);
		params.put("parentId", parentId);
		MyBatis.getSession().update("Folders.update", params);
	}

	@Override
	public void deleteFolder(int id) {
		MyBatis.getSession().delete("Folders.delete", id);
	}
}
