/*
 * Holds the tag tree of the open collection as one ImmutableTagsModel, which loadTags replaces
 * whole, and writes tag changes to the database. Reads go through the volatile model and return
 * null while none is loaded, except getRootTag, which needs loaded tags. addNewTag, updateTag and
 * deleteTag write to the database only; the model in memory changes on the next loadTags.
 */
package com.teltevio.clientcore.rcpbrowser;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.data.ITagsDAO;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager implements ITagManager {

	/** Posted on the app bus once the tags are (re)loaded. */
	public static class TagsLoadedEvent {
		public final ImmutableTagsModel _tags;

		public TagsLoadedEvent(ImmutableTagsModel tags) {
			_tags = tags;
		}
	}

	private final ITagsDAO _tagsDAO;
	private final IAppEventBus _appEventBus;
	private volatile ImmutableTagsModel _tags;

	public TagManager(ITagsDAO tagsDAO, IAppEventBus appEventBus) {
		_tagsDAO = tagsDAO;
		_appEventBus = appEventBus;
	}

	@Override
	public Tag getTag(Integer id) {
		// Read once into a local, so the null check and the lookup use the same model even if
		// clear or loadTags swaps it in between.
		ImmutableTagsModel tags = _tags;
		return tags == null ? null : tags.getTag(id);
	}

	@Override
	public Set<Tag> getTags(Collection<Integer> ids) {
		// Keeps the order of ids. Unknown ids are skipped, and a repeated id gives one tag.
		Set<Tag> tags = new LinkedHashSet<>();
		for (Integer id : ids) {
			Tag tag = getTag(id);
			if (tag != null) {
				tags.add(tag);
			}
		}
		return tags;
	}

	@Override
	public Tag getRootTag() {
		return _tags.getRootTag();
	}

	@Override
	public ImmutableTagsModel getImmutableTagsModel() {
		return _tags;
	}

	@Override
	public void loadTags(boolean fireEvent) throws Exception {
		// Tags are loaded in the app's configured language.
		String lang = AppConfig.getConfigValues().appLanguage;
		_tags = new ImmutableTagsModel(MyBatis.inSession(() -> _tagsDAO.loadAllTags(lang)));
		if (fireEvent) {
			fireTagsLoadedEvent();
		}
	}

	@Override
	public void clear() {
		_tags = null;
	}

	@Override
	public void fireTagsLoadedEvent() {
		_appEventBus.post(new TagsLoadedEvent(_tags));
	}

	@Override
	public void addNewTag(Tag tag) throws Exception {
		MyBatis.inSession(() -> {
			_tagsDAO.insertTag(tag);
			return null;
		});
	}

	@Override
	public void updateTag(int id, String label, int parentId) throws Exception {
		MyBatis.inSession(() -> {
			_tagsDAO.updateTag(id, label, parentId);
			return null;
		});
	}

	@Override
	public void deleteTag(int id) throws Exception {
		List<Integer> tagIds = new ArrayList<>();
		// The tag must be in the loaded model. Ids are gathered parent first and depth first: tag
		// 1 with children 2 (which has child 4) and 3 gives 1, 2, 4, 3, and all of them are
		// deleted in one session.
		addWithChildTags(getTag(id), tagIds);
		MyBatis.inSession(() -> {
			for (Integer tagId : tagIds) {
				_tagsDAO.deleteTag(tagId);
			}
			return null;
		});
	}

	private void addWithChildTags(Tag tag, List<Integer> tagIds) {
		tagIds.add(tag.getId());
		for (Tag child : tag.getChilds()) {
			addWithChildTags(child, tagIds);
		}
	}
}
