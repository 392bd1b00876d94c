package com.teltevio.clientcore.data;

import com.teltevio.commons.items.Tag;

import java.util.List;

/**
 * TAGS table and the recipe-tag links. Calls run in the session bound to the calling thread.
 */
public interface ITagsDAO {

	/**
	 * @param lang the language of the labels; a collection keeps one label per tag, the one it was
	 *             given in
	 */
	List<Tag> loadAllTags(String lang);

	/** Inserts the tag and sets its new id. */
	void insertTag(Tag tag);

	void updateTag(int id, String label, int parentId);

	void deleteTag(int id);
}
