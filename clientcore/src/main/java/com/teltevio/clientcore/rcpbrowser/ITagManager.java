package com.teltevio.clientcore.rcpbrowser;

import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Tag;

import java.util.Collection;
import java.util.Set;

/**
 * The tags of the open collection, kept in memory once loaded.
 */
public interface ITagManager {

	/** Null when unknown or not loaded. */
	Tag getTag(Integer id);

	/** The known tags among ids. */
	Set<Tag> getTags(Collection<Integer> ids);

	Tag getRootTag();

	/** Null before the tags are loaded. */
	ImmutableTagsModel getImmutableTagsModel();

	/**
	 * @param fireEvent true posts TagsLoadedEvent once loaded
	 */
	void loadTags(boolean fireEvent) throws Exception;

	void clear();

	void fireTagsLoadedEvent();

	/** Inserts the tag (label and parent set). */
	void addNewTag(Tag tag) throws Exception;

	void updateTag(int id, String label, int parentId) throws Exception;

	/** Deletes the tag and the tags under it. */
	void deleteTag(int id) throws Exception;
}
