/*
 * Models a tag in a tree whose links are held as integer parent ids and resolved through an
 * ImmutableTagsModel. The model must be attached once, with setImmutableTagsModel, before any
 * method that walks parents or children is called. The ancestor walks (isChildOf, getTagPath,
 * getLevel and getDepth) all climb by getParent until they reach a tag whose parent id is
 * ROOT_PARENT_ID. Tags sort by title with a locale-aware collator.
 */
package com.teltevio.commons.items;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Tag extends SyncedEntityWithParent implements IHierarchicalItem
{
	/**
	 * Parent id that marks a top-level tag; getParent returns null for it.
	 */
	public final static int ROOT_PARENT_ID = -1;

	@JsonIgnore
	public final static Comparator<Tag> COMPARATOR = new TagComparator();
	private int _id;
	/**
	 * Transient, so Java serialization drops it and a deserialized tag starts at 0 instead of the
	 * root marker.
	 */
	private transient int _idParent = ROOT_PARENT_ID;
	private String _label;
	private transient String _alternateKeywords;
	@JsonIgnore
	private ImmutableTagsModel _immutableTagsModel;
	/**
	 * Cached ancestor count; -1 means not yet computed.
	 */
	private int _depth = -1;
	
	public Tag()
	{
		setEntityId(UUID.randomUUID());
	}
	
	public Tag(int idParent, String label, UUID entityId, long revision)
	{
		_idParent = idParent;
		_label = label;
		setEntityId(entityId);
		setRevision(revision);
	}
	
	public Tag(int id, int idParent, String label)
	{
		_id = id;
		_idParent = idParent;
		_label = label;
		setEntityId(UUID.randomUUID());
	}

	public Tag(int id, int idParent, String label, UUID entityId)
	{
		_id = id;
		_idParent = idParent;
		_label = label;
		setEntityId(entityId);
	}

	@Override
	public int getId()
	{
		return _id;
	}
	
	public void setId(int id)
	{
		_id = id;
	}

	@Override
	public Tag getParent()
	{
		modelCheck();
		// Resolves the integer parent id through the model; a root-level tag has no parent object.
		if(_idParent != ROOT_PARENT_ID) return _immutableTagsModel.getTag(_idParent);
		return null; //root
	}

	public void setImmutableTagsModel(ImmutableTagsModel immutableTagsModel)
	{
		// The model can be set only once; a second call throws even if it passes the same model.
		if(_immutableTagsModel != null) throw new IllegalStateException("ImmutableTagsModel is already set.");
		_immutableTagsModel = immutableTagsModel;
	}

	@Override
	public List<Tag> getChilds()
	{
		return _immutableTagsModel.getChilds(_id);
	}

	public String getLabel()
	{
		return _label;
	}
	
	public void setLabel(String label)
	{
		_label = label;
	}
		
	@Override
	public String getTitle()
	{
		return getLabel();
	}
		
	public boolean isChildOf(Tag parent)
	{
		Tag thisParent = getParent();
		// Ancestors are compared by reference and checked recursively up the chain, so a tag
		// counts as a child of its grandparents too.
		if(thisParent == parent) return true;
		if(thisParent != null) return thisParent.isChildOf(parent);
		return false;
	}
	
	public void setIdParent(int idParent)
	{
		_idParent = idParent;
	}

	@Override
	public int getIdParent()
	{
		return _idParent;
	}
		
	public List<Tag> getTagPath()
	{
		List<Tag> path = new ArrayList<Tag>();
		path.add(0, this);
		Tag parent = getParent();

		while(parent != null)
		{
			// The top-level ancestor is left out: for C under B under A, with A at the root, the
			// path is [B, C].
			if(parent.getParent() != null) path.add(0, parent);
			parent = parent.getParent();
		}
		
		return path;
	}
	
	/**
	 * Counts ancestors on every call, without caching: for C under B under A, the level is 2.
	 */
	public int getLevel()
	{
		int level = 0;
		Tag parent = getParent();
		
		while(parent != null)
		{
			parent = parent.getParent();
			level++;
		}
		return level;
	}

	@Override
	public int getDepth(boolean recount)
	{
		// Recomputes on the first call or when recount is true; otherwise the cached value is
		// returned even if the parent has since changed.
		if(_depth == -1 || recount)
		{
			_depth = 0;
			Tag parent = getParent();

			while(parent != null)
			{
				_depth++;
				parent = parent.getParent();
			}
		}
		return _depth;
	}

	@Override
	public UUID getEntityId()
	{
		// Assigns a random UUID lazily when none is set, so this getter never returns null.
		if(super.getEntityId() == null)
		{
			super.setEntityId(UUID.randomUUID());
		}
		return super.getEntityId();
	}

	private void modelCheck()
	{
		if(_immutableTagsModel == null)
		{
			throw new UnsupportedOperationException("Tag is not in an ImmutableTagModel." + getId() + " " + getTitle());
		}
	}

	private static class TagComparator implements Comparator<Tag>
	{
		/**
		 * The collator uses the default locale at the time the comparator is created, which is
		 * class load time for COMPARATOR.
		 */
		Collator _collator = Collator.getInstance(Locale.getDefault());
		
		@Override
		public int compare(Tag t1, Tag t2)
		{
			return _collator.compare(t1.getTitle(), t2.getTitle());
		}
	}
}
