/*
 * Part of the stand-in server (see StandInServer), which stands in for the program's server here.
 */
package com.teltevio.stubs.server;

import com.teltevio.commons.encoding.v2.PBMessagesV2;
import com.teltevio.commons.items.rest.WebAPI;
import com.teltevio.stubs.server.SyncAccountStore.Entry;
import com.teltevio.stubs.server.SyncAccountStore.Kind;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sync paths of the program's server (WebAPI.SyncAPI). A get_* call takes the
 * parameter "since" (the last revision the client saw) and answers the changes after it in a
 * DownloadChangeSetResponse; get_recipe_body takes "entityId". A send_* call takes the change
 * set's protobuf bytes as body and answers the revisions given to its entities.
 */
public class SyncApiStandIn {

	/**
	 * Answers one sync call of the account; imagesUrl is where the account's pictures are served
	 * ("<imagesUrl><picId>.jpg"). Returns null for a path that is not a sync path.
	 */
	public static byte[] handle(String path, SyncAccountStore store, Map<String, String> params, byte[] body, String imagesUrl) throws Exception {
		long since = params.containsKey("since") ? Long.parseLong(params.get("since")) : 0;
		switch (path) {
		case WebAPI.SyncAPI.GetAccountSyncState:
			return store.getAccountSyncState();
		case WebAPI.SyncAPI.GetFoldersAndTags: {
			PBMessagesV2.FoldersAndTagsChangeSet.Builder cs = PBMessagesV2.FoldersAndTagsChangeSet.newBuilder();
			for (Entry e : store.changedSince(since, Kind.FOLDER, Kind.TAG)) {
				if (e._data == null)
					continue;
				PBMessagesV2.FolderTagData data = PBMessagesV2.FolderTagData.parseFrom(e._data).toBuilder().setRevision(e._revision).build();
				if (e._kind == Kind.FOLDER)
					cs.addFolders(data);
				else
					cs.addTags(data);
			}
			return changeSet(cs.build());
		}
		case WebAPI.SyncAPI.GetRecipes: {
			PBMessagesV2.RecipesChangeSet.Builder cs = PBMessagesV2.RecipesChangeSet.newBuilder();
			for (Entry e : store.changedSince(since, Kind.RECIPE)) {
				if (e._data != null)
					cs.addRecipesMetas(PBMessagesV2.RecipesChangeSet.RecipeMetaData.newBuilder().setEntityId(SyncAccountStore.uuid(e._id))
							.setRevision(e._revision).setMd5Hash(SyncAccountStore.uuid(SyncAccountStore.md5(e._data))));
			}
			return changeSet(cs.build());
		}
		case WebAPI.SyncAPI.GetRecipeBody: {
			Entry e = store.get(UUID.fromString(params.get("entityId")));
			if (e == null)
				return PBMessagesV2.DownloadChangeSetResponse.newBuilder().setInvalidSyncState(true).build().toByteArray();
			return changeSet(recipeWithPictureUrls(store, e, imagesUrl));
		}
		case WebAPI.SyncAPI.GetCalendarData: {
			PBMessagesV2.CalendarChangeSet.Builder cs = PBMessagesV2.CalendarChangeSet.newBuilder();
			for (Entry e : store.changedSince(since, Kind.MEAL_RECIPE, Kind.CALENDAR_NOTE)) {
				if (e._data == null)
					continue;
				if (e._kind == Kind.MEAL_RECIPE)
					cs.addMealRecipes(PBMessagesV2.MealRecipeData.parseFrom(e._data).toBuilder().setRevision(e._revision));
				else
					cs.addCalendarNotes(PBMessagesV2.CalendarNoteData.parseFrom(e._data).toBuilder().setRevision(e._revision));
			}
			return changeSet(cs.build());
		}
		case WebAPI.SyncAPI.GetJsonItems: {
			PBMessagesV2.JsonItemsChangeSet.Builder cs = PBMessagesV2.JsonItemsChangeSet.newBuilder();
			for (Entry e : store.changedSince(since, Kind.JSON_ITEM)) {
				if (e._data != null)
					cs.addItems(PBMessagesV2.JsonItemData.parseFrom(e._data).toBuilder().setRevision(e._revision));
			}
			return changeSet(cs.build());
		}
		case WebAPI.SyncAPI.GetGroceryListItems: {
			PBMessagesV2.GroceryListItemsChangeSet.Builder cs = PBMessagesV2.GroceryListItemsChangeSet.newBuilder();
			for (Entry e : store.changedSince(since, Kind.GROCERY_ITEM)) {
				if (e._data != null)
					cs.addItems(PBMessagesV2.GroceryListItemData.parseFrom(e._data).toBuilder().setRevision(e._revision));
			}
			return changeSet(cs.build());
		}
		case WebAPI.SyncAPI.GetDeletedEntities: {
			PBMessagesV2.DeletedEntitiesChangeSet.Builder cs = PBMessagesV2.DeletedEntitiesChangeSet.newBuilder();
			for (Entry e : store.changedSince(since, Kind.values())) {
				if (e._data != null)
					continue;
				PBMessagesV2.DeletedEntityData d = PBMessagesV2.DeletedEntityData.newBuilder().setEntityId(SyncAccountStore.uuid(e._id)).setRevision(e._revision).build();
				switch (e._kind) {
				case FOLDER: cs.addDeletedFolder(d); break;
				case TAG: cs.addDeletedTag(d); break;
				case RECIPE: cs.addDeletedRecipes(d); break;
				case PICTURE: cs.addDeletedRecipePictures(d); break;
				case MEAL_RECIPE: cs.addDeletedMealsRecipes(d); break;
				case CALENDAR_NOTE: cs.addDeletedCalendarNotes(d); break;
				case JSON_ITEM: cs.addDeletedJsonItems(d); break;
				case GROCERY_ITEM: cs.addDeletedGroceryListItems(d); break;
				}
			}
			return changeSet(cs.build());
		}
		case WebAPI.SyncAPI.SendFoldersAndTags: {
			PBMessagesV2.FoldersAndTagsChangeSet cs = PBMessagesV2.FoldersAndTagsChangeSet.parseFrom(body);
			PBMessagesV2.FolderAndTagsServerSyncResult.Builder result = PBMessagesV2.FolderAndTagsServerSyncResult.newBuilder();
			for (PBMessagesV2.FolderTagData f : cs.getFoldersList())
				result.addFoldersRevisions(revision(f.getEntityId(), store.put(SyncAccountStore.uuid(f.getEntityId()), Kind.FOLDER, f.toByteArray())));
			for (PBMessagesV2.FolderTagData t : cs.getTagsList())
				result.addTagsRevisions(revision(t.getEntityId(), store.put(SyncAccountStore.uuid(t.getEntityId()), Kind.TAG, t.toByteArray())));
			return result.setLastRevision(store.getLastRevision()).setServerTimestamp(System.currentTimeMillis()).build().toByteArray();
		}
		case WebAPI.SyncAPI.SendRecipe: {
			PBMessagesV2.RecipeData recipe = PBMessagesV2.RecipeData.parseFrom(body);
			PBMessagesV2.RecipeServerSyncResult.Builder result = PBMessagesV2.RecipeServerSyncResult.newBuilder();
			PBMessagesV2.RecipeData.Builder kept = recipe.toBuilder().clearPictures();
			for (PBMessagesV2.PictureData pic : recipe.getPicturesList()) {
				UUID picId = SyncAccountStore.uuid(pic.getEntityId());
				PBMessagesV2.PictureData meta = pic.toBuilder().clearImage().build();
				result.addPicsRevisions(revision(pic.getEntityId(), store.put(picId, Kind.PICTURE, meta.toByteArray())));
				store.setImage(picId, pic.getImage().toByteArray());
				kept.addPictures(meta);
			}
			long rev = store.put(SyncAccountStore.uuid(recipe.getEntityId()), Kind.RECIPE, kept.build().toByteArray());
			result.setRecipeRevisions(revision(recipe.getEntityId(), rev));
			return result.setLastRevision(store.getLastRevision()).setServerTimestamp(System.currentTimeMillis()).build().toByteArray();
		}
		case WebAPI.SyncAPI.SendCalendarData: {
			PBMessagesV2.CalendarChangeSet cs = PBMessagesV2.CalendarChangeSet.parseFrom(body);
			PBMessagesV2.CalendarSyncResult.Builder result = PBMessagesV2.CalendarSyncResult.newBuilder();
			for (PBMessagesV2.MealRecipeData mr : cs.getMealRecipesList())
				result.addMealsRecipesRevisions(revision(mr.getEntityId(), store.put(SyncAccountStore.uuid(mr.getEntityId()), Kind.MEAL_RECIPE, mr.toByteArray())));
			for (PBMessagesV2.CalendarNoteData note : cs.getCalendarNotesList())
				result.addNotesRecipesRevisions(revision(note.getEntityId(), store.put(SyncAccountStore.uuid(note.getEntityId()), Kind.CALENDAR_NOTE, note.toByteArray())));
			return result.setLastRevision(store.getLastRevision()).setServerTimestamp(System.currentTimeMillis()).build().toByteArray();
		}
		case WebAPI.SyncAPI.SendJsonItems: {
			PBMessagesV2.ItemsSyncResult.Builder result = PBMessagesV2.ItemsSyncResult.newBuilder();
			for (PBMessagesV2.JsonItemData item : PBMessagesV2.JsonItemsChangeSet.parseFrom(body).getItemsList())
				result.addItemsRevisions(revision(item.getEntityId(), store.put(SyncAccountStore.uuid(item.getEntityId()), Kind.JSON_ITEM, item.toByteArray())));
			return result.setLastRevision(store.getLastRevision()).setServerTimestamp(System.currentTimeMillis()).build().toByteArray();
		}
		case WebAPI.SyncAPI.SendGroceryListItems: {
			PBMessagesV2.ItemsSyncResult.Builder result = PBMessagesV2.ItemsSyncResult.newBuilder();
			for (PBMessagesV2.GroceryListItemData item : PBMessagesV2.GroceryListItemsChangeSet.parseFrom(body).getItemsList())
				result.addItemsRevisions(revision(item.getEntityId(), store.put(SyncAccountStore.uuid(item.getEntityId()), Kind.GROCERY_ITEM, item.toByteArray())));
			return result.setLastRevision(store.getLastRevision()).setServerTimestamp(System.currentTimeMillis()).build().toByteArray();
		}
		case WebAPI.SyncAPI.SendDeletedEntities: {
			PBMessagesV2.DeletedEntitiesChangeSet cs = PBMessagesV2.DeletedEntitiesChangeSet.parseFrom(body);
			PBMessagesV2.ItemsSyncResult.Builder result = PBMessagesV2.ItemsSyncResult.newBuilder();
			for (PBMessagesV2.DeletedEntityData d : cs.getAllFields().values().stream()
					.flatMap(list -> ((java.util.List<?>)list).stream()).map(o -> (PBMessagesV2.DeletedEntityData)o).toList()) {
				long rev = store.delete(SyncAccountStore.uuid(d.getEntityId()));
				if (rev != -1)
					result.addItemsRevisions(revision(d.getEntityId(), rev));
			}
			return result.setLastRevision(store.getLastRevision()).setServerTimestamp(System.currentTimeMillis()).build().toByteArray();
		}
		default:
			return null;
		}
	}

	/** The stored recipe, with the address of each picture and the revisions. */
	public static PBMessagesV2.RecipeData recipeWithPictureUrls(SyncAccountStore store, Entry recipe, String imagesUrl) throws Exception {
		PBMessagesV2.RecipeData data = PBMessagesV2.RecipeData.parseFrom(recipe._data);
		PBMessagesV2.RecipeData.Builder b = data.toBuilder().clearPictures().setRevision(recipe._revision);
		for (PBMessagesV2.PictureData pic : data.getPicturesList()) {
			UUID picId = SyncAccountStore.uuid(pic.getEntityId());
			Entry picEntry = store.get(picId);
			b.addPictures(pic.toBuilder().setImageUrl(imagesUrl + picId + ".jpg").setRevision(picEntry == null ? 0 : picEntry._revision));
		}
		return b.build();
	}

	private static PBMessagesV2.SynchedItemRevision revision(PBMessagesV2.UUIDData id, long revision) {
		return PBMessagesV2.SynchedItemRevision.newBuilder().setEntityId(id).setRevision(revision).build();
	}

	private static byte[] changeSet(Message cs) {
		return PBMessagesV2.DownloadChangeSetResponse.newBuilder().setServerTimestamp(System.currentTimeMillis())
				.setChangeSet(ByteString.copyFrom(cs.toByteArray())).build().toByteArray();
	}
}
