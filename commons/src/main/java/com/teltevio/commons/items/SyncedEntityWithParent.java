/*
 * Base for client-synced entities that sit under a parent: it keeps the parent's UUID out of
 * Jackson output and leaves the integer parent id, depth and title to subclasses.
 */
package com.teltevio.commons.items;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.UUID;

public abstract class SyncedEntityWithParent extends ClientSyncedEntity
{
	@JsonIgnore private UUID _parentEntityId;
	
	public UUID getEntityIdParent()
	{
		return _parentEntityId;
	}

	public void setEntityIdParent(UUID parentEntityId)
	{
		_parentEntityId = parentEntityId;
	}

	public abstract int getIdParent();

	public abstract int getDepth(boolean recount);

	public abstract String getTitle();
}
