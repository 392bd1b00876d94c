package com.teltevio.clientcore.data.ibatis;

import com.teltevio.commons.items.ClientSyncedEntity;
import com.teltevio.commons.items.JsonItem;
import com.teltevio.commons.utils.JSon;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the JSON items of the "JsonItems" mapper back as the entities they hold.
 */
public class JsonItems {

	/** The items of the type, with their entity ids; runs in the thread's session. */
	public static <T extends ClientSyncedEntity> List<T> load(JsonItem.ItemType type, Class<T> entityClass) {
		List<JsonItem> items = MyBatis.getSession().selectList("JsonItems.selectByType", type.getVal());
		List<T> entities = new ArrayList<>(items.size());
		for (JsonItem item : items) {
			T entity = JSon.fromJson(item.getJsonData(), entityClass);
			item.toClientSynchedEntity(entity);
			entities.add(entity);
		}
		return entities;
	}
}
