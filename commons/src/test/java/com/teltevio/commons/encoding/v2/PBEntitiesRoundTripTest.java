/*
 * Round-trips a recipe, calendar changes and grocery items through PBEntitiesEncoder and
 * PBEntitiesDecoder. Each test encodes an entity or change set, wraps the bytes with asDownload
 * and decodes them again. It then checks that ids, fields and the server timestamp 42 come back.
 * The recipe test also parses the encoded RecipeData directly to check its pictures before
 * decoding.
 */
package com.teltevio.commons.encoding.v2;

import static org.junit.jupiter.api.Assertions.*;

import com.google.protobuf.ByteString;
import com.teltevio.commons.items.*;
import com.teltevio.commons.items.synch.SyncedRecipePicture;
import com.teltevio.commons.items.syncv2.CalendarChangeSet;
import com.teltevio.commons.items.syncv2.DownloadedRecipeBodyWithPics;
import com.teltevio.commons.items.syncv2.GroceryListItemsChangeSet;
import com.teltevio.commons.items.syncv2.SynchedMealRecipe;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PBEntitiesRoundTripTest {

	/** Wraps an uploaded change set the way the server sends it back. */
	private static byte[] asDownload(byte[] changeSet) {
		// The decoders read the server's response message, not the bare change set; 42 is the
		// timestamp each test expects back in _serverTimestamp.
		return PBMessagesV2.DownloadChangeSetResponse.newBuilder().setServerTimestamp(42)
				.setChangeSet(ByteString.copyFrom(changeSet)).build().toByteArray();
	}

	@Test
	void recipeWithFolderTagsPicturesAndLink() throws Exception {
		// Sets values of several kinds (text, dates, rating, flag, enum, link, ingredient,
		// pictures) so that each encoded field is checked after decoding.
		Recipe recipe = new Recipe();
		recipe.setTitle("Onion soup");
		// Creation 1000 ms and modification 2000 ms; only the modification date is asserted after
		// decoding.
		recipe.setCreationDate(new Date(1000));
		recipe.setModificationDate(new Date(2000));
		recipe.setRating(4);
		recipe.setFavorite(true);
		recipe.setDifficulty(Difficulty.EASY);
		recipe.getSourceLink().setName("Grandma");
		recipe.getSourceLink().setUrl("http://www.example.com/soup");
		recipe.getRecipeContent().getIngredientList().add(new RecipeParagraph("3 onions"));
		// One main picture and one embedded step picture at index 1, giving the two pictures
		// asserted below.
		recipe.getMainPictures().addFile("main.jpg");
		RecipePicture step = new RecipePicture();
		step.setLocalFile("step.png");
		step.setEmbedded(true);
		step.setPicNdx(1);
		recipe.getEmbeddedPictures().getPictures().add(step);
		// The decoded recipe must point to this folder's entity id, not its numeric id 3.
		Folder folder = new Folder(3, -1, "Soups", UUID.randomUUID());
		// Two tags, so the test also checks that tag ids come back in the same order.
		List<Tag> tags = List.of(new Tag(1, -1, "Winter", UUID.randomUUID()), new Tag(2, -1, "Quick", UUID.randomUUID()));

		// The picture files are missing, so both pictures carry the blank placeholder.
		byte[] encoded = PBEntitiesEncoder.encodeRecipe(recipe, folder, tags, "/nonexistent", f -> f);
		PBMessagesV2.RecipeData data = PBMessagesV2.RecipeData.parseFrom(encoded);
		// Picture 0 (main.jpg) must still carry image bytes, and picture 1, from step.png, is
		// expected to be typed PNG.
		assertFalse(data.getPictures(0).getImage().isEmpty());
		assertEquals(PBMessagesV2.ImgType.PNG, data.getPictures(1).getImgType());

		// decodeRecipe returns the recipe together with its tag ids, pictures and the server
		// timestamp.
		DownloadedRecipeBodyWithPics body = PBEntitiesDecoder.decodeRecipe(asDownload(encoded));
		Recipe decoded = body._recipe;
		assertEquals(recipe.getEntityId(), decoded.getEntityId());
		assertEquals(folder.getEntityId(), decoded.getIdEntityFolder());
		assertEquals(List.of(tags.get(0).getEntityId(), tags.get(1).getEntityId()), body._tagIds);
		assertEquals("Onion soup", decoded.getTitle());
		assertEquals(2000, decoded.getModificationDate().getTime());
		assertEquals(4, decoded.getRating());
		assertTrue(decoded.getFavorite());
		// Difficulty comes back as an int, so it is compared with the ordinal of EASY.
		assertEquals(Difficulty.EASY.ordinal(), decoded.getDifficulty());
		assertEquals("Grandma", decoded.getSourceLink().getName());
		assertEquals("http://www.example.com/soup", decoded.getSourceLink().url);
		assertEquals("3 onions", decoded.getRecipeContent().getIngredientList().get(0).getText());
		assertEquals(42, body._serverTimestamp);
		assertEquals(2, body._pics.size());
		// Index 1 is expected to be the step picture, so main pictures come before embedded ones.
		SyncedRecipePicture pic = body._pics.get(1);
		assertEquals(step.getEntityId(), pic.getEntityId());
		assertTrue(pic.isEmbedded());
		assertEquals(1, pic.getPicNdx());
	}

	@Test
	void calendarChangeSet() throws Exception {
		// The meal recipe references its recipe only by entity id, which must survive the round
		// trip.
		SynchedMealRecipe mr = new SynchedMealRecipe();
		mr.setRecipeEntityId(UUID.randomUUID());
		// 29 February 2024, a leap day, checks that the day survives encoding exactly.
		mr.setDay(LocalDate.of(2024, 2, 29));
		mr.setMeal(Meal.SUPPER);
		mr.setMealService(MealService.DESSERTS);
		mr.setNdx(2);
		// A note on the next day for a different meal, so both lists of the change set are
		// encoded.
		CalendarNote note = new CalendarNote(LocalDate.of(2024, 3, 1), Meal.DINNER, CalendarNote.NoteType.GUESTS, "Six guests");
		note.setEntityId(UUID.randomUUID());

		CalendarChangeSet cs = PBEntitiesDecoder.decodeCalendarChangeSet(
				asDownload(PBEntitiesEncoder.encodeChangeSet(new CalendarChangeSet(List.of(mr), List.of(note)))));

		SynchedMealRecipe mr2 = cs._mealRecipes.get(0);
		assertEquals(mr.getEntityId(), mr2.getEntityId());
		assertEquals(mr.getRecipeEntityId(), mr2.getRecipeEntityId());
		assertEquals(LocalDate.of(2024, 2, 29), mr2.getDay());
		assertEquals(Meal.SUPPER, mr2.getMeal());
		assertEquals(MealService.DESSERTS, mr2.getMealService());
		assertEquals(2, mr2.getNdx());
		CalendarNote note2 = cs._notes.get(0);
		assertEquals(note.getEntityId(), note2.getEntityId());
		assertEquals(Meal.DINNER, note2.getMeal());
		assertEquals(CalendarNote.NoteType.GUESTS, note2.getNoteType());
		assertEquals("Six guests", note2.getNote());
		assertEquals(42, cs._serverTimestamp);
	}

	@Test
	void groceryChangeSet() throws Exception {
		// A category row at index 0 followed by a checked item at index 1, so the category flag,
		// the checked state and the order are all checked.
		GroceryListItem categ = new GroceryListItem("Dairy", true, 0);
		GroceryListItem milk = new GroceryListItem("Milk", false, 1);
		milk.setChecked(true);
		categ.setEntityId(UUID.randomUUID());
		milk.setEntityId(UUID.randomUUID());

		GroceryListItemsChangeSet cs = PBEntitiesDecoder.decodeGroceryListItemsChangeSet(
				asDownload(PBEntitiesEncoder.encodeChangeSet(new GroceryListItemsChangeSet(List.of(categ, milk)))));

		// Both items come back, in their original order.
		assertEquals(2, cs._items.size());
		assertTrue(cs._items.get(0).isCategory());
		GroceryListItem milk2 = cs._items.get(1);
		assertEquals(milk.getEntityId(), milk2.getEntityId());
		assertEquals("Milk", milk2.getItemText());
		assertTrue(milk2.isChecked());
		assertFalse(milk2.isCategory());
		assertEquals(1, milk2.getNdx());
	}
}
