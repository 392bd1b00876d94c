/*
 * Turns folders, tags, recipes with their pictures, calendar entries, JSON items, grocery list
 * items and deletions into PBMessagesV2 protobuf messages and serializes each to a byte array.
 * Each public encode method fills a builder, passes every entity through a private helper or
 * switch, and returns build().toByteArray(). Every entity identifier goes through encode, which
 * stores a UUID as two longs. Recipe encoding also reads each picture's file from an image
 * directory, after passing it through a caller-supplied IImageProcessor. Every method is static
 * and no state is shared, so calls need no setup and no order.
 */
package com.teltevio.commons.encoding.v2;

import com.teltevio.commons.items.CalendarNote;
import com.teltevio.commons.items.Difficulty;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.commons.items.JsonItem;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealService;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.Tag;
import com.teltevio.commons.items.synch.DeletedEntity;
import com.teltevio.commons.items.syncv2.CalendarChangeSet;
import com.teltevio.commons.items.syncv2.FoldersTagsChangeSet;
import com.teltevio.commons.items.syncv2.GroceryListItemsChangeSet;
import com.teltevio.commons.items.syncv2.JSonItemsChangeSet;
import com.teltevio.commons.items.syncv2.SynchedMealRecipe;
import com.google.protobuf.ByteString;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class PBEntitiesEncoder {
	/**
	 * Folders and tags both become FolderTagData messages but go into separate repeated fields,
	 * each kept in the order of its list in the change set.
	 */
	public static byte[] encodeChangeSet(FoldersTagsChangeSet cs) {
		PBMessagesV2.FoldersAndTagsChangeSet.Builder builder = PBMessagesV2.FoldersAndTagsChangeSet.newBuilder();

		for (Folder f : cs._folders) {
			builder.addFolders(toData(f));
		}
		for (Tag t : cs._tags) {
			builder.addTags(toData(t));
		}

		return builder.build().toByteArray();
	}

	/**
	 * Folder and tags are passed in beside the recipe and appear only as entity identifiers. Any
	 * I/O failure while reading picture bytes propagates as an exception, so no partial byte array
	 * is returned.
	 */
	public static byte[] encodeRecipe(Recipe recipe, Folder folder, List<Tag> tags, String imageDir,
			IImageProcessor imageProcessor) throws Exception {
		PBMessagesV2.RecipeData.Builder builder = PBMessagesV2.RecipeData.newBuilder();
		builder.setEntityId(encode(recipe.getEntityId()));

		// A folder whose id is -1 counts as no folder, so the folder field is left unset, exactly
		// as for a null folder.
		if (folder != null && folder.getId() != -1) {
			builder.setEntityIdFolder(encode(folder.getEntityId()));
		}
		for (Tag tag : tags) {
			builder.addEntityIdTags(encode(tag.getEntityId()));
		}

		builder.setTitle(recipe.getTitle());
		builder.setContent(recipe.getRecipeContentJson());
		// defaultString turns a null presentation or a null source link name or URL into an empty
		// string before it is set.
		builder.setPresentation(StringUtils.defaultString(recipe.getPresentation()));
		builder.setSourceLinkName(StringUtils.defaultString(recipe.getSourceLink().name));
		builder.setSourceLinkUrl(StringUtils.defaultString(recipe.getSourceLink().url));
		// Both dates are sent as epoch milliseconds from getTime.
		builder.setCreationDate(recipe.getCreationDate().getTime());
		builder.setModificationDate(recipe.getModificationDate().getTime());
		builder.setRating(recipe.getRating());
		builder.setFavorite(recipe.getFavorite());
		builder.setHasBeenTried(recipe.getHasBeenTried());
		// Difficulty.get turns the stored difficulty into the enum. The mapping matches
		// translateDifficulty, with NONE sent as NONE1, but an unmapped value here leaves the
		// field unset instead of producing null.
		Difficulty difficulty = Difficulty.get(recipe.getDifficulty());
		switch (difficulty) {
		case NONE:
			builder.setDifficulty(PBMessagesV2.DifficultyData.NONE1);
			break;

		case VERY_EASY:
			builder.setDifficulty(PBMessagesV2.DifficultyData.VERY_EASY);
			break;

		case EASY:
			builder.setDifficulty(PBMessagesV2.DifficultyData.EASY);
			break;

		case AVERAGE:
			builder.setDifficulty(PBMessagesV2.DifficultyData.AVERAGE);
			break;

		case DIFFICULT:
			builder.setDifficulty(PBMessagesV2.DifficultyData.DIFFICULT);
			break;

		case VERY_DIFFICULT:
			builder.setDifficulty(PBMessagesV2.DifficultyData.VERY_DIFFICULT);
			break;

		default:
			break;
		}

		// Main pictures come first and embedded ones follow, all in the one pictures field. The
		// embedded flag comes from each picture, not from the list it was found in. Both loops
		// pass true, so every picture carries its image bytes.
		for (RecipePicture pic : recipe.getMainPictures().getPictures()) {
			PBMessagesV2.PictureData.Builder picUploadData = encodePicture(pic, recipe, true, imageDir, imageProcessor);
			builder.addPictures(picUploadData);
		}

		for (RecipePicture pic : recipe.getEmbeddedPictures().getPictures()) {
			PBMessagesV2.PictureData.Builder picUploadData = encodePicture(pic, recipe, true, imageDir, imageProcessor);
			builder.addPictures(picUploadData);
		}

		return builder.build().toByteArray();
	}

	/**
	 * The image type comes from the local file's extension: "png" gives PNG, "jpg" or "jpeg" gives
	 * JPEG, and any other extension leaves it unset. Image bytes are attached only when
	 * bIncludeFile is true.
	 */
	private static PBMessagesV2.PictureData.Builder encodePicture(RecipePicture pic, Recipe recipe,
			boolean bIncludeFile, String imageDir, IImageProcessor imageProcessor) throws Exception {
		PBMessagesV2.PictureData.Builder picBuilder = PBMessagesV2.PictureData.newBuilder();
		picBuilder.setEntityId(encode(pic.getEntityId()));
		picBuilder.setRecipeEntityId(encode(recipe.getEntityId()));
		picBuilder.setEmbedded(pic.isEmbedded());
		picBuilder.setNdx(pic.getPicNdx());
		if (FilenameUtils.isExtension(pic.getLocalFile(), "png")) {
			picBuilder.setImgType(PBMessagesV2.ImgType.PNG);
		} else if (FilenameUtils.isExtension(pic.getLocalFile(), "jpg")
				|| FilenameUtils.isExtension(pic.getLocalFile(), "jpeg")) {
			picBuilder.setImgType(PBMessagesV2.ImgType.JPEG);
		}

		if (bIncludeFile) {
			// The path joins imageDir, the platform's file.separator property and the picture's
			// local file name, so imageDir should not end with a separator.
			File picFile = new File(imageDir + System.getProperty("file.separator") + pic.getLocalFile());
			// A missing file and an exception from the processor both end with picFile set to
			// null. The exception is printed, not rethrown, so that one picture is sent as the
			// blank image instead of failing the whole recipe.
			if (picFile.exists()) {
				try {
					// The file the processor returns is the one whose bytes are read. A null
					// return also leads to the blank image below.
					picFile = imageProcessor.processImageBeforeSynch(picFile);
				} catch (Exception e) {
					e.printStackTrace();
					picFile = null;
				}
			} else {
				picFile = null;
			}

			ByteString imageBytes;
			if (picFile == null) { // cannot find the picture on disk: use a blank image
				// The blank image is a classpath resource at an absolute path, loaded through the
				// recipe's class; try-with-resources closes the stream.
				try (InputStream inputStream = recipe.getClass().getResourceAsStream("/images/blank.jpg")) {
					imageBytes = ByteString.readFrom(inputStream);
				}
			} else {
				try (InputStream fileStream = new FileInputStream(picFile)) {
					imageBytes = ByteString.readFrom(fileStream);
				}
			}
			// The whole image file is read into memory and embedded in the message.
			picBuilder.setImage(imageBytes);
		}

		return picBuilder;
	}

	/**
	 * Meal recipes are added before calendar notes, each in the order of its list in the change
	 * set.
	 */
	public static byte[] encodeChangeSet(CalendarChangeSet cs) {
		PBMessagesV2.CalendarChangeSet.Builder builder = PBMessagesV2.CalendarChangeSet.newBuilder();

		for (SynchedMealRecipe mr : cs._mealRecipes) {
			PBMessagesV2.MealRecipeData.Builder mrBuilder = encodeMealRecipe(mr);
			builder.addMealRecipes(mrBuilder);
		}

		for (CalendarNote note : cs._notes) {
			PBMessagesV2.CalendarNoteData.Builder noteBuilder = encodeCalendarNote(note);
			builder.addCalendarNotes(noteBuilder);
		}

		return builder.build().toByteArray();
	}

	/**
	 * The note's day is sent as three integers (year, month value, day of month) rather than a
	 * timestamp. The meal and note type go through encodeMealType and encodeNoteType.
	 */
	private static PBMessagesV2.CalendarNoteData.Builder encodeCalendarNote(CalendarNote note) {
		PBMessagesV2.CalendarNoteData.Builder noteBuilder = PBMessagesV2.CalendarNoteData.newBuilder();
		noteBuilder.setEntityId(encode(note.getEntityId()));
		noteBuilder.setMealType(encodeMealType(note.getMeal()));
		noteBuilder.setYear(note.getDay().getYear());
		noteBuilder.setMonth(note.getDay().getMonthValue());
		noteBuilder.setDay(note.getDay().getDayOfMonth());
		noteBuilder.setNoteType(encodeNoteType(note.getNoteType()));
		noteBuilder.setNote(note.getNote());
		return noteBuilder;
	}

	/**
	 * Fields are filled the same way as a calendar note, plus the recipe's entity id, the meal
	 * service and an ordering index within the meal.
	 */
	private static PBMessagesV2.MealRecipeData.Builder encodeMealRecipe(SynchedMealRecipe mr) {
		PBMessagesV2.MealRecipeData.Builder mrBuilder = PBMessagesV2.MealRecipeData.newBuilder();
		mrBuilder.setRecipeEntityId(encode(mr.getRecipeEntityId()));
		mrBuilder.setMealType(encodeMealType(mr.getMeal()));
		mrBuilder.setMealService(encodeMealService(mr.getMealService()));
		mrBuilder.setEntityId(encode(mr.getEntityId()));
		mrBuilder.setYear(mr.getDay().getYear());
		mrBuilder.setMonth(mr.getDay().getMonthValue());
		mrBuilder.setDay(mr.getDay().getDayOfMonth());
		mrBuilder.setNdx(mr.getNdx());

		return mrBuilder;
	}

	/**
	 * Each constant maps by name to the protobuf constant of the same name; the default branch
	 * returns null.
	 */
	public static PBMessagesV2.MealService encodeMealService(MealService mealService) {
		switch (mealService) {
		case APPETIZERS:
			return PBMessagesV2.MealService.APPETIZERS;

		case DESSERTS:
			return PBMessagesV2.MealService.DESSERTS;

		case CHEESE_COURSE:
			return PBMessagesV2.MealService.CHEESE_COURSE;

		case MAIN_COURSE:
			return PBMessagesV2.MealService.MAIN_COURSE;

		case SOUPS:
			return PBMessagesV2.MealService.SOUPS;

		case UNSPECIFIED:
			return PBMessagesV2.MealService.UNSPECIFIED;

		case OTHERS:
			return PBMessagesV2.MealService.OTHERS;

		default:
			return null;
		}
	}

	/**
	 * Only BREAKFAST, DINNER, SUPPER and OTHER are mapped; any other value returns null.
	 */
	public static PBMessagesV2.MealType encodeMealType(Meal meal) {
		switch (meal) {
		case BREAKFAST:
			return PBMessagesV2.MealType.BREAKFAST;

		case DINNER:
			return PBMessagesV2.MealType.DINNER;

		case SUPPER:
			return PBMessagesV2.MealType.SUPPER;

		case OTHER:
			return PBMessagesV2.MealType.OTHER;

		default:
			return null;
		}
	}

	/**
	 * GENERIC_NOTE and GUESTS map by name; any other value returns null.
	 */
	public static PBMessagesV2.CalendarNoteType encodeNoteType(CalendarNote.NoteType noteType) {
		switch (noteType) {
		case GENERIC_NOTE:
			return PBMessagesV2.CalendarNoteType.GENERIC_NOTE;

		case GUESTS:
			return PBMessagesV2.CalendarNoteType.GUESTS;

		default:
			return null;
		}
	}

	/**
	 * Same mapping as the switch in encodeRecipe, with NONE becoming NONE1, but the default branch
	 * returns null.
	 */
	public static PBMessagesV2.DifficultyData translateDifficulty(Difficulty difficulty) {
		switch (difficulty) {
		case NONE:
			return PBMessagesV2.DifficultyData.NONE1;

		case VERY_EASY:
			return PBMessagesV2.DifficultyData.VERY_EASY;

		case EASY:
			return PBMessagesV2.DifficultyData.EASY;

		case AVERAGE:
			return PBMessagesV2.DifficultyData.AVERAGE;

		case DIFFICULT:
			return PBMessagesV2.DifficultyData.DIFFICULT;

		case VERY_DIFFICULT:
			return PBMessagesV2.DifficultyData.VERY_DIFFICULT;

		default:
			return null;
		}
	}

	/**
	 * Each item carries its entity id, a type and its JSON payload as a string.
	 */
	public static byte[] encodeChangeSet(JSonItemsChangeSet cs) throws Exception {
		PBMessagesV2.JsonItemsChangeSet.Builder b = PBMessagesV2.JsonItemsChangeSet.newBuilder();

		for (JsonItem item : cs._items) {
			PBMessagesV2.JsonItemData.Builder itemBuilder = PBMessagesV2.JsonItemData.newBuilder();
			itemBuilder.setEntityId(encode(item.getEntityId()));
			switch (item.getType()) {
			case EMAIL_CONTACT:
				itemBuilder.setItemType(PBMessagesV2.JsonItemType.EMAIL_CONTACT);
				break;

			case MEAL_MENU:
				itemBuilder.setItemType(PBMessagesV2.JsonItemType.MEAL_MENU);
				break;

			case GROCERY_LIST_CATEG:
				itemBuilder.setItemType(PBMessagesV2.JsonItemType.GROCERY_LIST_CATEG);
				break;

			default:
				// An item type outside the three handled ones throws, which aborts the whole
				// change set, so no bytes are returned for any item.
				throw new RuntimeException("Encodage de type de JsonItemData non implÃ©mentÃ©");

			}
			itemBuilder.setJsonData(item.getJsonData());

			b.addItems(itemBuilder);
		}

		return b.build().toByteArray();

	}
	
	/**
	 * Each item carries its text, a category flag, a checked flag and its ordering index. An empty
	 * change set still yields a valid, empty message.
	 */
	public static byte[] encodeChangeSet(GroceryListItemsChangeSet cs) throws Exception {
		PBMessagesV2.GroceryListItemsChangeSet.Builder b = PBMessagesV2.GroceryListItemsChangeSet.newBuilder();

		for (GroceryListItem item : cs._items) {
			PBMessagesV2.GroceryListItemData.Builder itemBuilder = PBMessagesV2.GroceryListItemData.newBuilder();
			itemBuilder.setEntityId(encode(item.getEntityId()));
			itemBuilder.setText(item.getItemText());
			itemBuilder.setIsCateg(item.isCategory());
			itemBuilder.setIsChecked(item.isChecked());
			itemBuilder.setNdx(item.getNdx());

			b.addItems(itemBuilder);
		}

		return b.build().toByteArray();
	}

	/**
	 * Each deletion goes into one of eight repeated fields chosen by its type and carries only its
	 * entity id; a type outside these eight is skipped.
	 */
	public static byte[] encodeDeletedEntities(List<DeletedEntity> deletedEntities) {
		PBMessagesV2.DeletedEntitiesChangeSet.Builder csBuilder = PBMessagesV2.DeletedEntitiesChangeSet.newBuilder();
		for (DeletedEntity deleted : deletedEntities) {
			switch (deleted.getType()) {
			case FOLDERS:
				csBuilder.addDeletedFolder(toData(deleted));
				break;

			case TAGS:
				csBuilder.addDeletedTag(toData(deleted));
				break;

			case RECIPES:
				csBuilder.addDeletedRecipes(toData(deleted));
				break;

			case RECIPE_PICTURES:
				csBuilder.addDeletedRecipePictures(toData(deleted));
				break;

			case MEALS_RECIPES:
				csBuilder.addDeletedMealsRecipes(toData(deleted));
				break;

			case CALENDAR_NOTES:
				csBuilder.addDeletedCalendarNotes(toData(deleted));
				break;

			case JSON_ITEMS:
				csBuilder.addDeletedJsonItems(toData(deleted));
				break;

			case GROCERY_LIST_ITEMS:
				csBuilder.addDeletedGroceryListItems(toData(deleted));
				break;

			default:
				break;
			}
		}
		return csBuilder.build().toByteArray();
	}

	private static PBMessagesV2.FolderTagData toData(Folder f) {
		PBMessagesV2.FolderTagData.Builder b = PBMessagesV2.FolderTagData.newBuilder();
		b.setEntityId(encode(f.getEntityId()));
		b.setTitle(f.getTitle());
		// The parent is optional: a folder with no parent leaves the field unset, so a decoder can
		// tell a root folder from one with a parent.
		if (f.getEntityIdParent() != null) {
			b.setEntityIdParent(encode(f.getEntityIdParent()));
		}
		return b.build();
	}

	private static PBMessagesV2.FolderTagData toData(Tag t) {
		PBMessagesV2.FolderTagData.Builder b = PBMessagesV2.FolderTagData.newBuilder();
		b.setEntityId(encode(t.getEntityId()));
		b.setTitle(t.getTitle());
		// Same parent rule as for folders: a tag with no parent leaves entityIdParent unset.
		if (t.getEntityIdParent() != null) {
			b.setEntityIdParent(encode(t.getEntityIdParent()));
		}
		return b.build();
	}

	private static PBMessagesV2.DeletedEntityData toData(DeletedEntity deletedEntity) {
		PBMessagesV2.DeletedEntityData.Builder b = PBMessagesV2.DeletedEntityData.newBuilder();
		b.setEntityId(encode(deletedEntity.getEntityId()));
		return b.build();
	}

	/**
	 * The UUID is split into its two signed 64-bit halves, so new UUID(most, least) restores it.
	 * For example, 00000000-0000-0001-0000-000000000002 gives mostSigBits 1 and leastSigBits 2. A
	 * null UUID throws NullPointerException at the getter call.
	 */
	public static PBMessagesV2.UUIDData encode(UUID uuid) {
		return PBMessagesV2.UUIDData.newBuilder().setMostSigBits(uuid.getMostSignificantBits())
				.setLeastSigBits(uuid.getLeastSignificantBits()).build();
	}

	/**
	 * Callback that encodePicture calls on an existing picture file before reading its bytes. Its
	 * exceptions are caught and printed, and both a thrown exception and a null return make the
	 * picture be sent as the blank image.
	 */
	public interface IImageProcessor {
		File processImageBeforeSynch(File file) throws Exception;
	}
}
