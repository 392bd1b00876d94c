/*
 * Lists and deletes DELETED_ENTITIES rows in the calling thread's session.
 */
package com.teltevio.clientcore.data.ibatis;

import com.teltevio.clientcore.data.IDeletedEntitiesDAO;
import com.teltevio.commons.items.synch.DeletedEntity;

import java.util.List;

public class DeletedEntitiesDAO implements IDeletedEntitiesDAO {

	@Override
	public List<DeletedEntity> getDeletedEntities() {
		return MyBatis.getSession().selectList("DeletedEntities.selectAll");
	}

	@Override
	public void clearDeletedEntities(List<DeletedEntity> entities) {
		// One delete per entity; inside a transaction session they commit together, and an empty
		// list deletes nothing.
		for (DeletedEntity entity : entities) {
			MyBatis.getSession().delete("DeletedEntities.delete", entity);
		}
	}
}
