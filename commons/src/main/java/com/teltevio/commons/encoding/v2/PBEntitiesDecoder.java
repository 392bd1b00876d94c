/*
 * Converts byte payloads received during synchronisation into the application's item and result
 * objects by parsing PBMessagesV2 messages. Change-set downloads first go through
 * decodeChangeSetResponse, which parses the envelope and rejects an invalid sync state. Each
 * caller then parses the envelope's inner change-set bytes as its own message type and copies
 * every entry into lists on a change-set object stamped with the envelope's server timestamp. Sync
 * results are parsed directly and turned into lists of entity id and revision pairs. All methods
 * are static and keep no state; shared helpers map enums and rebuild UUIDs.
 */
package com.teltevio.commons.encoding.v2;

import com.teltevio.commons.items.CalendarNote;
import com.teltevio.commons.items.Difficulty;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.commons.items.JsonItem;
import com.teltevio.commons.items.Link;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealService;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.Tag;
import com.teltevio.commons.items.synch.DeletedEntity;
import com.teltevio.commons.items.synch.SyncedRecipePicture;
import com.teltevio.commons.items.syncv2.AccountSyncState;
import com.teltevio.commons.items.syncv2.CalendarChangeSet;
import com.teltevio.commons.items.syncv2.CalendarSyncResult;
import com.teltevio.commons.items.syncv2.DeletedEntitiesChangeSet;
import com.teltevio.commons.items.syncv2.DownloadedRecipeBodyWithPics;
import com.teltevio.commons.items.syncv2.FolderTagsSyncResult;
import com.teltevio.commons.items.syncv2.FoldersTagsChangeSet;
import com.teltevio.commons.items.syncv2.GroceryListItemsChangeSet;
import com.teltevio.commons.items.syncv2.InvalidSyncStateException;
import com.teltevio.commons.items.syncv2.ItemsSyncResult;
import com.teltevio.commons.items.syncv2.JSonItemsChangeSet;
import com.teltevio.commons.items.syncv2.RecipeMeta;
import com.teltevio.commons.items.syncv2.RecipeSyncResult;
import com.teltevio.commons.items.syncv2.RecipesChangesSet;
import com.teltevio.commons.items.syncv2.SynchedItemRevision;
import com.teltevio.commons.items.syncv2.SynchedMealRecipe;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PBEntitiesDecoder {

	/**
	 * Parses the account state straight from the bytes, with no change-set envelope, so the
	 * invalid-sync-state check does not apply here. The revision sequence id is rebuilt from its
	 * two long halves.
	 */
	public static AccountSyncState decode(byte[] encodedData) throws Exception {
		
		PBMessagesV2.AccountSyncState data = PBMessagesV2.AccountSyncState.parseFrom(encodedData);
		
		UUID revisionSequenceId = decodeUUID(data.getRevisionSequenceId());
		
		return new AccountSyncState(data.getCookId(), revisionSequenceId, data.getLastRevision(), data.getServerTimestamp(), data.getFullSyncRequired());
	}
	
	/**
	 * Each change-set decoder below calls this first. The exception is thrown only when the flag
	 * is both present and true, so a response without the field passes through. The returned
	 * envelope still holds its payload as raw bytes, which the caller parses again with its own
	 * message type.
	 */
	private static PBMessagesV2.DownloadChangeSetResponse decodeChangeSetResponse(byte[] encodedData) throws Exception {
	
		PBMessagesV2.DownloadChangeSetResponse csResponse = PBMessagesV2.DownloadChangeSetResponse.parseFrom(encodedData);
		
		if (csResponse.hasInvalidSyncState() && csResponse.getInvalidSyncState())
			throw new InvalidSyncStateException();
		
		return csResponse;	
	}
	
	public static FoldersTagsChangeSet decodeFoldersAndTagsChangeSet(byte[] encodedData) throws Exception {
		
		PBMessagesV2.DownloadChangeSetResponse csResponse = decodeChangeSetResponse(encodedData);
		
		// The change set takes the timestamp from the envelope, not from the inner message.
		FoldersTagsChangeSet cs = new FoldersTagsChangeSet(csResponse.getServerTimestamp());
		
		PBMessagesV2.FoldersAndTagsChangeSet data = PBMessagesV2.FoldersAndTagsChangeSet.parseFrom(csResponse.getChangeSet());
		
		// Folders and tags share the FolderTagData message and are appended in the order the
		// server lists them.
		for (PBMessagesV2.FolderTagData fdata : data.getFoldersList()) {
			
			cs._folders.add(decodeFolder(fdata));
		}
		
		for (PBMessagesV2.FolderTagData tdata : data.getTagsList()) {
			
			cs._tags.add(decodeTags(tdata));
		}

		return cs;		
	}
	
	/**
	 * Carries only per-recipe metadata (id, revision and hash); recipe bodies are decoded one per
	 * call by decodeRecipe.
	 */
	public static RecipesChangesSet decodeRecipesChangeSet(byte[] encodedData) throws Exception {
			
		PBMessagesV2.DownloadChangeSetResponse csResponse = decodeChangeSetResponse(encodedData);
					
		RecipesChangesSet cs = new RecipesChangesSet(csResponse.getServerTimestamp());
			
		PBMessagesV2.RecipesChangeSet data = PBMessagesV2.RecipesChangeSet.parseFrom(csResponse.getChangeSet());
			
		for (PBMessagesV2.RecipesChangeSet.RecipeMetaData meta : data.getRecipesMetasList()) {
				
			RecipeMeta recipeMeta = new RecipeMeta();
			recipeMeta.entityId = decodeUUID(meta.getEntityId());
			recipeMeta.revision = meta.getRevision();
			// The MD5 hash travels as a UUIDData message, so its 128 bits are kept as a UUID built
			// from two longs rather than as a byte array.
			recipeMeta.md5Hash = decodeUUID(meta.getMd5Hash());
			
			cs._recipeMetas.add(recipeMeta);
		}
	
		return cs;
	}
		
	public static DownloadedRecipeBodyWithPics decodeRecipe(byte[] encodedData) throws Exception {
				
		PBMessagesV2.DownloadChangeSetResponse csResponse = decodeChangeSetResponse(encodedData);
					
		PBMessagesV2.RecipeData data = PBMessagesV2.RecipeData.parseFrom(csResponse.getChangeSet());
							
		Recipe r = new Recipe();
		
		r.setEntityId(decodeUUID(data.getEntityId()));
		r.setIdEntityFolder(decodeUUID(data.getEntityIdFolder()));
		r.setRevision(data.getRevision());

		// Tag ids are not set on the Recipe; they are returned beside it in
		// DownloadedRecipeBodyWithPics. The list is presized to the tag count.
		List<UUID> tags = new ArrayList<UUID>(data.getEntityIdTagsCount());
		for (PBMessagesV2.UUIDData tagIdData : data.getEntityIdTagsList()) {
		
			tags.add(decodeUUID(tagIdData));
		}
				
		r.setTitle(data.getTitle());
		r.setPresentation(data.getPresentation());
		// Both dates arrive as long values passed to new Date, so they are read as milliseconds
		// since the epoch.
		r.setCreationDate(new Date(data.getCreationDate()));
		r.setModificationDate(new Date(data.getModificationDate()));
		r.setRecipeContentJson(data.getContent());
							
		// A Link object is set on every decoded recipe, whether or not the server sent source-link
		// fields.
		Link link = new Link();
		link.setName(data.getSourceLinkName());
		link.setUrl(data.getSourceLinkUrl());
		r.setSourceLink(link);
		
		// Difficulty values outside the five listed map to Difficulty.NONE rather than failing.
		r.setDifficulty(translateDifficulty(data.getDifficulty()));
		r.setRating(data.getRating());
		r.setFavorite(data.getFavorite());
		r.setHasBeenTried(data.getHasBeenTried());
				
		List<SyncedRecipePicture> pics = decodeRecipePictures(data);
		
		// The server timestamp of the envelope travels with the recipe, tags and pictures, so the
		// caller can record it after applying the body.
		return new DownloadedRecipeBodyWithPics(r, tags, pics, csResponse.getServerTimestamp());
	}
	
	public static CalendarChangeSet decodeCalendarChangeSet(byte[] encodedData) throws Exception {
	
		PBMessagesV2.DownloadChangeSetResponse csResponse = decodeChangeSetResponse(encodedData);
				
		PBMessagesV2.CalendarChangeSet csData = PBMessagesV2.CalendarChangeSet.parseFrom(csResponse.getChangeSet());
			
		CalendarChangeSet cs = new CalendarChangeSet(csResponse.getServerTimestamp());

		for (PBMessagesV2.MealRecipeData mrData : csData.getMealRecipesList()) {
			
			SynchedMealRecipe mr = new SynchedMealRecipe();
			mr.setRecipeEntityId(decodeUUID(mrData.getRecipeEntityId()));
			mr.setEntityId(decodeUUID(mrData.getEntityId()));
			mr.setNdx(mrData.getNdx());
			// LocalDate.of throws DateTimeException for an impossible date. For example, month 0
			// or day 31 in month 2 fails, and that aborts the whole change set, not just the one
			// entry.
			mr.setDay(LocalDate.of(mrData.getYear(), mrData.getMonth(), mrData.getDay()));
			// Unrecognised meal types and services decode to null instead of throwing, so a
			// SynchedMealRecipe can carry null here.
			mr.setMeal(decodeMealType(mrData.getMealType()));
			mr.setMealService(decodeMealService(mrData.getMealService()));
			mr.setRevision(mrData.getRevision());
			
			cs._mealRecipes.add(mr);
		}
		
		for (PBMessagesV2.CalendarNoteData noteData : csData.getCalendarNotesList()) {
			
			CalendarNote note = new CalendarNote();
			note.setEntityId(decodeUUID(noteData.getEntityId()));
			note.setMeal(decodeMealType(noteData.getMealType()));
			note.setDay(LocalDate.of(noteData.getYear(), noteData.getMonth(), noteData.getDay()));
			note.setNote(noteData.getNote());
			// As with the meal type, an unrecognised note type yields null.
			note.setNoteType(decodeNoteType(noteData.getNoteType()));
			note.setRevision(noteData.getRevision());
			
			cs._notes.add(note);
		}
				
		return  cs;
	}
	
	public static JSonItemsChangeSet decodeJsonItemsChangeSet(byte[] encodedData) throws Exception {

		PBMessagesV2.DownloadChangeSetResponse csResponse = decodeChangeSetResponse(encodedData);
		
		PBMessagesV2.JsonItemsChangeSet csData = PBMessagesV2.JsonItemsChangeSet.parseFrom(csResponse.getChangeSet());
		
		JSonItemsChangeSet cs = new JSonItemsChangeSet(csResponse.getServerTimestamp());
	
		for (PBMessagesV2.JsonItemData itemData : csData.getItemsList()) {
			
			JsonItem item = new JsonItem();
			item.setEntityId(decodeUUID(itemData.getEntityId()));
			item.setJsonData(itemData.getJsonData());
			item.setRevision(itemData.getRevision());
			
			// Only three item types are mapped. Any other value throws a RuntimeException, which
			// ends decoding of the whole change set. The enum helpers below return null instead.
			switch (itemData.getItemType()) {
			
			case EMAIL_CONTACT:
				item.setType(JsonItem.ItemType.EMAIL_CONTACT);
				break;
			case MEAL_MENU:
				item.setType(JsonItem.ItemType.MEAL_MENU);
				break;
			case GROCERY_LIST_CATEG:
				item.setType(JsonItem.ItemType.GROCERY_LIST_CATEG);
				break;
			default:
				
				throw new RuntimeException("DÃ©codage de type de JsonItem non implÃ©mentÃ© "+itemData.getItemType());
			};
		
			cs._items.add(item);
		}
		
		return cs;
		
	}
	
	public static GroceryListItemsChangeSet decodeGroceryListItemsChangeSet(byte[] encodedData) throws Exception {

		PBMessagesV2.DownloadChangeSetResponse csResponse = decodeChangeSetResponse(encodedData);
		
		PBMessagesV2.GroceryListItemsChangeSet csData = PBMessagesV2.GroceryListItemsChangeSet.parseFrom(csResponse.getChangeSet());
		
		GroceryListItemsChangeSet cs = new GroceryListItemsChangeSet(csResponse.getServerTimestamp());
	
		for (PBMessagesV2.GroceryListItemData itemData : csData.getItemsList()) {
			
			GroceryListItem item = new GroceryListItem();
			item.setEntityId(decodeUUID(itemData.getEntityId()));
			item.setRevision(itemData.getRevision());
			item.setItemText(itemData.getText());
			// Categories and ordinary grocery items come through the same message, told apart by
			// the isCateg flag. The ndx value carries the item's position.
			item.setCategory(itemData.getIsCateg());
			item.setChecked(itemData.getIsChecked());
			item.setNdx(itemData.getNdx());
		
			cs._items.add(item);
		}
		
		return cs;
	}
	
	public static DeletedEntitiesChangeSet decodeDeletedEntitiesChangeSet(byte[] encodedData) throws Exception {

		PBMessagesV2.DownloadChangeSetResponse csResponse = decodeChangeSetResponse(encodedData);

		PBMessagesV2.DeletedEntitiesChangeSet csData = PBMessagesV2.DeletedEntitiesChangeSet.parseFrom(csResponse.getChangeSet());
	
		DeletedEntitiesChangeSet cs = new DeletedEntitiesChangeSet(csResponse.getServerTimestamp());
	
		// The message does not state which kind of entity each entry is, so every list is tagged
		// with the ENTITY_TYPE that matches the list it came from.
		for (PBMessagesV2.DeletedEntityData delEntityData : csData.getDeletedFolderList()) {
			
			cs._deletedFolders.add(decode(delEntityData, DeletedEntity.ENTITY_TYPE.FOLDERS));
		}
		
		for (PBMessagesV2.DeletedEntityData delEntityData : csData.getDeletedTagList()) {
			
			cs._deletedTags.add(decode(delEntityData, DeletedEntity.ENTITY_TYPE.TAGS));
		}
		
		for (PBMessagesV2.DeletedEntityData delEntityData : csData.getDeletedRecipesList()) {
			
			cs._deletedRecipes.add(decode(delEntityData, DeletedEntity.ENTITY_TYPE.RECIPES));
		}
		
		for (PBMessagesV2.DeletedEntityData delEntityData : csData.getDeletedRecipePicturesList()) {
			
			cs._deletedRecipePics.add(decode(delEntityData, DeletedEntity.ENTITY_TYPE.RECIPE_PICTURES));
		}
		
		for (PBMessagesV2.DeletedEntityData delEntityData : csData.getDeletedMealsRecipesList()) {
			
			cs._deletedMealRecipes.add(decode(delEntityData, DeletedEntity.ENTITY_TYPE.MEALS_RECIPES));
		}
		
		for (PBMessagesV2.DeletedEntityData delEntityData : csData.getDeletedCalendarNotesList()) {
			
			cs._deletedCalendarNotes.add(decode(delEntityData, DeletedEntity.ENTITY_TYPE.CALENDAR_NOTES));
		}
		
		for (PBMessagesV2.DeletedEntityData delEntityData : csData.getDeletedJsonItemsList()) {
			
			cs._deletedJsonItems.add(decode(delEntityData, DeletedEntity.ENTITY_TYPE.JSON_ITEMS));
		}
		
		for (PBMessagesV2.DeletedEntityData delEntityData : csData.getDeletedGroceryListItemsList()) {
			
			cs._deletedJsonItems.add(decode(delEntityData, DeletedEntity.ENTITY_TYPE.GROCERY_LIST_ITEMS));
		}
		
		return cs;
	}
	
	/**
	 * The entity type is supplied by the caller, which knows it from the list being read. Each
	 * entry keeps its deletion revision.
	 */
	private static DeletedEntity decode(PBMessagesV2.DeletedEntityData delEntityData, DeletedEntity.ENTITY_TYPE entityType) {

		DeletedEntity delEntity = new DeletedEntity();
		delEntity.setEntityId(decodeUUID(delEntityData.getEntityId()));
		delEntity.setType(entityType);
		delEntity.setRevision(delEntityData.getRevision());
	
		return delEntity;
	}
	
	/**
	 * The list is presized to the picture count. The local file path is left unset; only the URL
	 * to download from, the index, the embedded flag and the revision are copied.
	 */
	private static List<SyncedRecipePicture> decodeRecipePictures(PBMessagesV2.RecipeData recipeData) {
		
		ArrayList<SyncedRecipePicture> pics = new ArrayList<SyncedRecipePicture>(recipeData.getPicturesList().size());
		
		for (PBMessagesV2.PictureData picData : recipeData.getPicturesList()) {
			
			SyncedRecipePicture pic = new SyncedRecipePicture();
			
			pic.setEntityId(decodeUUID(picData.getEntityId()));
			
			// On ne renseigne pas le path en valeur d'utilisation
			
			pic.setUrlFileToDownload(picData.getImageUrl());
			pic.setPicNdx(picData.getNdx());
			pic.setEmbedded(picData.getEmbedded());
			pic.setRevision(picData.getRevision());
			
			pics.add(pic);
		}
		
		return pics;
		
	}
	
	/**
	 * The parent id is assigned only when the message has one; otherwise setEntityIdParent is
	 * never called, and the Folder keeps whatever parent it starts with.
	 */
	private static Folder decodeFolder(PBMessagesV2.FolderTagData data) {
		
		Folder f = new Folder();
		
		f.setEntityId(decodeUUID(data.getEntityId()));
		f.setTitle(data.getTitle());
		f.setRevision(data.getRevision());
		
		if (data.hasEntityIdParent())
			f.setEntityIdParent(decodeUUID(data.getEntityIdParent()));
		
		return f;
	}
	
	/**
	 * Tags use the same message as folders, so the title field becomes the tag label. The optional
	 * parent is handled the same way as for folders.
	 */
	private static Tag decodeTags(PBMessagesV2.FolderTagData data) {
		
		Tag t = new Tag();
		
		t.setEntityId(decodeUUID(data.getEntityId()));
		t.setLabel(data.getTitle());
		t.setRevision(data.getRevision());
		
		if (data.hasEntityIdParent())
			t.setEntityIdParent(decodeUUID(data.getEntityIdParent()));
		
		return t;
	}
	
	public static FolderTagsSyncResult decodeFolderAndTagsSyncResult(byte[] encodedData) throws Exception {
		
		PBMessagesV2.FolderAndTagsServerSyncResult data = PBMessagesV2.FolderAndTagsServerSyncResult.parseFrom(encodedData);
		
		// The constructor gets the two list sizes, and the loops below then fill the lists that
		// the getters return. The lists are read back through those getters, so they must be
		// created by the constructor.
		FolderTagsSyncResult resp = new FolderTagsSyncResult(data.getFoldersRevisionsCount(), data.getTagsRevisionsCount());
 
		resp.setLastRevision(data.getLastRevision());
		resp.setServerTimestamp(data.getServerTimestamp());
		
		for (PBMessagesV2.SynchedItemRevision i : data.getFoldersRevisionsList()) {
			
			SynchedItemRevision rev = decode(i);
			resp.getSynchedFoldersRevisions().add(rev);
		}
		
		for (PBMessagesV2.SynchedItemRevision i : data.getTagsRevisionsList()) {
			
			SynchedItemRevision rev = decode(i);
			resp.getSynchedTagsRevisions().add(rev);
		}
		
		return resp;		
	}
	
	public static RecipeSyncResult decodeRecipeSyncResult(byte[] encodedData) throws Exception {
		
		PBMessagesV2.RecipeServerSyncResult data = PBMessagesV2.RecipeServerSyncResult.parseFrom(encodedData);
		
		// The recipe's own revision is a single entry, while picture revisions form a list sized
		// from the message's count.
		RecipeSyncResult result = new RecipeSyncResult(data.getPicsRevisionsCount());
 
		result.setLastRevision(data.getLastRevision());
		result.setServerTimestamp(data.getServerTimestamp());
		result.setRecipeRevision(decode(data.getRecipeRevisions()));
		
		for (PBMessagesV2.SynchedItemRevision i : data.getPicsRevisionsList()) {
			
			SynchedItemRevision rev = decode(i);
			result.getPicturesRevisions().add(rev);
		}
				
		return result;		
	}
	
	public static CalendarSyncResult decodeCalendarSyncResult(byte[] encodedData) throws Exception {
		
		PBMessagesV2.CalendarSyncResult data = PBMessagesV2.CalendarSyncResult.parseFrom(encodedData);
		
		// The note revisions come from the NotesRecipesRevisions list and are stored as
		// calendar-note revisions.
		CalendarSyncResult result = new CalendarSyncResult(data.getMealsRecipesRevisionsCount(), data.getNotesRecipesRevisionsCount());
 
		result.setLastRevision(data.getLastRevision());
		result.setServerTimestamp(data.getServerTimestamp());
		
		for (PBMessagesV2.SynchedItemRevision i : data.getMealsRecipesRevisionsList()) {
			
			SynchedItemRevision rev = decode(i);
			result.getSynchedMealRecipesRevisions().add(rev);
		}
				
		for (PBMessagesV2.SynchedItemRevision i : data.getNotesRecipesRevisionsList()) {
			
			SynchedItemRevision rev = decode(i);
			result.getSynchedCalendarNotesRevisions().add(rev);
		}

		return result;		
	}
	
	/**
	 * Mirrors the other sync-result decoders: the last revision and server timestamp are copied,
	 * then one id and revision pair is added for each item.
	 */
	public static ItemsSyncResult decodeItemsSyncResult(byte[] encodedData) throws Exception {
		
		PBMessagesV2.ItemsSyncResult data = PBMessagesV2.ItemsSyncResult.parseFrom(encodedData);
		
		ItemsSyncResult result = new ItemsSyncResult(data.getItemsRevisionsCount());
 
		result.setLastRevision(data.getLastRevision());
		result.setServerTimestamp(data.getServerTimestamp());
				
		for (PBMessagesV2.SynchedItemRevision i : data.getItemsRevisionsList()) {
			
			SynchedItemRevision rev = decode(i);
			result.getSynchedItemRevisions().add(rev);
		}

		return result;		
	}
	
	/**
	 * Overloads the deleted-entity decode by parameter type; it is shared by every sync-result
	 * decoder above.
	 */
	private static SynchedItemRevision decode(PBMessagesV2.SynchedItemRevision revData) {
		
		return new SynchedItemRevision(decodeUUID(revData.getEntityId()), revData.getRevision());
	}
	
	/**
	 * Returns null for any value outside the four listed, including values a newer message
	 * definition might add.
	 */
	public static Meal decodeMealType(PBMessagesV2.MealType mealType) {
		
		switch (mealType) {
		
		case BREAKFAST:
			return Meal.BREAKFAST;
		case DINNER:
			return Meal.DINNER;
		case SUPPER:
			return Meal.SUPPER;
		case OTHER:
			return Meal.OTHER;
		default:
			return null;
		}
	}
	
	/**
	 * Same rule as the meal type: the seven known services map by name and anything else gives
	 * null.
	 */
	public static MealService decodeMealService(PBMessagesV2.MealService service) {
		
		switch(service) {
		
		case APPETIZERS:
			return MealService.APPETIZERS;
		case CHEESE_COURSE:
			return MealService.CHEESE_COURSE;
		case DESSERTS:
			return MealService.DESSERTS;
		case MAIN_COURSE:
			return MealService.MAIN_COURSE;
		case OTHERS:
			return MealService.OTHERS;
		case SOUPS:
			return MealService.SOUPS;
		case UNSPECIFIED:
			return MealService.UNSPECIFIED;
		default :
			return null;
		}
	}
	
	public static CalendarNote.NoteType decodeNoteType(PBMessagesV2.CalendarNoteType noteType) {
		
		switch (noteType) {
		
		case GENERIC_NOTE:
			return CalendarNote.NoteType.GENERIC_NOTE;
		case GUESTS:
			return CalendarNote.NoteType.GUESTS;
		default:
			return null;
		}
	}
	
	/**
	 * The two longs become the high and low halves of the UUID. For example, most 1 and least 2
	 * give 00000000-0000-0001-0000-000000000002.
	 */
	private static UUID decodeUUID(PBMessagesV2.UUIDData data) {
	
		return new UUID(data.getMostSigBits(), data.getLeastSigBits());	
	}
	
	/**
	 * Unlike the public enum helpers, this never returns null: anything outside the five known
	 * levels becomes Difficulty.NONE.
	 */
	private static Difficulty translateDifficulty(PBMessagesV2.DifficultyData diffData) {
		
		switch (diffData) {
		
		case VERY_EASY : return Difficulty.VERY_EASY;
		case EASY: return Difficulty.EASY;
		case AVERAGE: return Difficulty.AVERAGE;
		case DIFFICULT: return Difficulty.DIFFICULT;
		case VERY_DIFFICULT: return Difficulty.VERY_DIFFICULT;
		default:
			return Difficulty.NONE;
		}
 	}
}
