/*
 * Maps each ITagsDAO call to one Tags mapper statement in the calling thread's session, which
 * getSession requires to be open.
 */
package com.teltevio.clientcore.data.ibatis;

import com.teltevio.clientcore.data.ITagsDAO;
import com.teltevio.commons.items.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagsDAO implements ITagsDAO {

	@Override
	public List<Tag> loadAllTags(String lang) {
		return MyBatis.getSession().selectList("Tags.selectAll");
	}

	@Override
	public void insertTag(Tag tag) {
		MyBatis.getSession().insert("Tags.insert", tag);
	}

	@Override
	public void updateTag(int id, String label, int parentId) {
		// id, label and parentId go as one named-parameter map to Tags.update.
		Map<String, Object> params = new HashMap<>();
		params.put("id", id);
		params.put("label", label);
		params.put("parentId", parentId);
		MyBatis.getSession().update("Tags.update", params);
	}

	@Override
	public void deleteTag(int id) {
		MyBatis.getSession().delete("Tags.delete", id);
	}
}
