package com.teltevio.clientcore.data;

import com.teltevio.commons.items.synch.DeletedEntity;

import java.util.List;

/**
 * DELETED_ENTITIES: one row per deleted row that the server already knew (DeletedEntitiesTrigger
 * writes them). Calls run in the session bound to the calling thread.
 */
public interface IDeletedEntitiesDAO {

	List<DeletedEntity> getDeletedEntities();

	/** Forgets the rows once the server has them. */
	void clearDeletedEntities(List<DeletedEntity> entities);
}
