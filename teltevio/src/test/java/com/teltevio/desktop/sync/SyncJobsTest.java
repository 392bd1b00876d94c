/*
 * Runs the program and a StandInServer together and checks that syncing carries a collection's
 * data through an account to other collections: folders, tags, recipes with pictures, meals,
 * grocery items and contacts. A test opens a new collection under the temporary directory, fills
 * it and syncs, then opens a second collection and syncs again to compare. openCollection returns
 * to an earlier collection by the name openNewCollection returned. sync returns null on success or
 * a SyncEvents.SynchError value, which the credential and account-switch tests compare. The
 * helpers at the end read back indexed titles, DAY's dinner recipes, grocery texts and contact
 * addresses from whichever collection is open.
 */
package com.teltevio.desktop.sync;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.CollectionDirs;
import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.clientcore.calendar.DateRange;
import com.teltevio.clientcore.indexer.RecipeQuery;
import com.teltevio.clientcore.rcpbrowser.IRecipeManager;
import com.teltevio.clientcore.synch.SyncEvents;
import com.teltevio.commons.items.EmailContact;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.commons.items.MealService;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.Tag;
import com.teltevio.stubs.server.StandInServer;
import com.google.common.eventbus.Subscribe;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.teltevio.desktop.TestSupport.await;
import static com.teltevio.desktop.TestSupport.folder;
import static com.teltevio.desktop.TestSupport.logIn;
import static com.teltevio.desktop.TestSupport.newRecipe;
import static com.teltevio.desktop.TestSupport.openCollection;
import static com.teltevio.desktop.TestSupport.openNewCollection;
import static com.teltevio.desktop.TestSupport.startProgramAndServer;
import static com.teltevio.desktop.TestSupport.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Collections synced with accounts of the stand-in server, through the program's
 * own components. Needs a display (xvfb-run).
 */
class SyncJobsTest {

	/**
	 * One fixed day, shared by every meal added and by dinnerTitles, which reads the meals back.
	 */
	private static final LocalDate DAY = LocalDate.of(2024, 5, 6);

	@TempDir
	static Path _dir;

	private static StandInServer _server;

	@BeforeAll
	static void start() throws Exception {
		// Launches the program and the server together, with their data under the temporary
		// directory.
		_server = startProgramAndServer(_dir);
	}

	@AfterAll
	static void stop() {
		// Credentials are removed before the server stops, so the program is left without a login.
		AppComponents.getAccountManager().removeCredentials();
		_server.stop();
	}

	@Test
	void twoCollectionsOfOneAccountConverge() throws Exception {
		logIn(_server, "paul@example.com");
		IRecipeManager recipes = AppComponents.getRecipeManager();
		// The name is kept so this first collection can be reopened after the second one has
		// synced.
		String one = openNewCollection(_dir.toFile(), "one");

		AppComponents.getFolderManager().addFolder("Desserts", Folder.ROOT_PARENT_ID);
		// Looked up again by name to get the stored Folder with its ids.
		Folder desserts = folder("Desserts");
		Tag quick = new Tag();
		quick.setLabel("Quick");
		quick.setIdParent(Tag.ROOT_PARENT_ID);
		AppComponents.getTagManager().addNewTag(quick);
		File picture = _dir.resolve("pie.png").toFile();
		// A blank 640×480 PNG; its width is checked after the sync to show the full-size picture
		// arrived, not only a thumbnail.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
		Recipe pie = newRecipe("Apple pie", desserts);
		pie.getRecipeContent().setTagIds(List.of(quick.getId()));
		pie.getMainPictures().addFile(picture.getAbsolutePath());
		recipes.saveRecipe(pie, false);
		recipes.saveRecipe(newRecipe("Crust", desserts), false);
		RecipeForList pieForList = recipes.getRecipeForList(pie.getId());
		// MealRecipe takes the list form of the recipe, so it is fetched after the save.
		await(cb -> AppComponents.getCalendarManager().addMealRecipe(new MealRecipe(pieForList, DAY, Meal.DINNER, MealService.DESSERTS, 0), cb));
		await(cb -> AppComponents.getGroceryListManager().saveGroceryListItems(List.of(new GroceryListItem("6 apples", false, 0)), cb));
		// addContact takes a plain Runnable, adapted here to await's callback with null.
		await(done -> AppComponents.getContactsManager().addContact(new EmailContact("Marc", "marc@example.com"), () -> done.call(null)));
		// null means the sync ended without a SynchError.
		assertNull(sync());

		openNewCollection(_dir.toFile(), "two");
		assertNull(sync());
		// the folder and tag managers are reloaded and the recipes indexed by the sync itself
		assertEquals(desserts.getEntityId(), folder("Desserts").getEntityId());
		assertEquals(List.of("Apple pie", "Crust"), indexedTitles());
		Recipe pieTwo = recipes.loadRecipe(pie.getEntityId());
		// Local numeric ids can differ between collections, so the recipe's folder is compared
		// with the folder found in this collection.
		assertEquals(folder("Desserts").getId(), pieTwo.getIdFolder());
		// The tag id stored in the synced recipe resolves to the synced tag's label.
		assertEquals("Quick", AppComponents.getTagManager().getTag(pieTwo.getRecipeContent().getTagIds().get(0)).getLabel());
		RecipePicture pic = pieTwo.getMainPictures().getMainPic();
		assertEquals(pie.getMainPictures().getMainPic().getEntityId(), pic.getEntityId());
		CollectionDirs dirs = AppComponents.getCollectionManager().getCurrentCollectionDirs();
		assertEquals(640, ImageIO.read(new File(dirs.getRecipePicturesDir(), pic.getLocalFile())).getWidth());
		// A thumbnail file with the same name also exists in the thumbs directory.
		assertTrue(new File(dirs.getRecipeThumbsDir(), pic.getLocalFile()).isFile());
		assertEquals(List.of("Apple pie"), dinnerTitles());
		assertEquals(List.of("6 apples"), groceryTexts());
		assertEquals(List.of("marc@example.com"), contactEmails());

		// an edit and a delete here reach the first collection
		pieTwo.setTitle("Apple tart");
		recipes.saveRecipe(pieTwo, false);
		// The recipe to delete is found by title, because its local id in this collection is not
		// known beforehand.
		recipes.deleteRecipe(recipes.loadRecipe(recipeId("Crust")), true);
		assertNull(sync());

		openCollection(one);
		// One sync in the first collection brings both the rename and the delete, and the dinner
		// meal shows the new title.
		assertNull(sync());
		assertEquals(List.of("Apple tart"), indexedTitles());
		assertEquals("Apple tart", recipes.loadRecipe(pie.getEntityId()).getTitle());
		assertEquals(List.of("Apple tart"), dinnerTitles());
	}

	@Test
	void aMealDeletedInOneCollectionIsAnnouncedInTheOther() throws Exception {
		logIn(_server, "luc@example.com");
		String one = openNewCollection(_dir.toFile(), "luc's");
		recipesSaved("Leek soup");
		RecipeForList soup = AppComponents.getRecipeManager().getRecipeForList(recipeId("Leek soup"));
		await(cb -> AppComponents.getCalendarManager().addMealRecipe(new MealRecipe(soup, DAY, Meal.DINNER, MealService.MAIN_COURSE, 0), cb));
		assertNull(sync());
		openNewCollection(_dir.toFile(), "luc's second");
		assertNull(sync());
		// The meal is deleted in the second collection, which received it from the earlier sync.
		await(cb -> AppComponents.getCalendarManager().deleteMeal(DAY, Meal.DINNER, cb));
		assertNull(sync());

		openCollection(one);
		// The listener is registered before the sync so an event posted during it is caught, and
		// get waits up to 10 seconds in case delivery comes after sync returns.
		CompletableFuture<Object> announced = new CompletableFuture<>();
		Object listener = new Object() {
			@Subscribe
			public void on(SyncEvents.CalendarSynchedFromServerEvent e) {
				announced.complete(e);
			}
		};
		AppComponents.getAppEventBus().register(listener);
		assertNull(sync());
		AppComponents.getAppEventBus().unregister(listener);
		assertEquals(List.of(), dinnerTitles());
		announced.get(10, TimeUnit.SECONDS);
	}

	@Test
	void syncWithoutCredentialsAsksForThem() throws Exception {
		openNewCollection(_dir.toFile(), "anonymous");
		AppComponents.getAccountManager().removeCredentials();
		// Credentials are removed after the collection opens, so the sync cannot log in and
		// returns SYNCH_CREDENTIALS_REQUESTED instead of null.
		assertEquals(SyncEvents.SynchError.SYNCH_CREDENTIALS_REQUESTED, sync());
	}

	@Test
	void collectionOfAnotherAccountAsksForTheSwitch() throws Exception {
		logIn(_server, "anne@example.com");
		openNewCollection(_dir.toFile(), "anne's");
		recipesSaved("Leek soup");
		assertNull(sync());

		logIn(_server, "marie@example.com");
		// The collection is bound to the first account, recorded under SYNC_EMAIL in the
		// collection config, so the sync stops with NEED_ACCOUNT_SWITCH_CONFIRMATION and leaves
		// that binding unchanged.
		assertEquals(SyncEvents.SynchError.NEED_ACCOUNT_SWITCH_CONFIRMATION, sync());
		assertEquals("anne@example.com", AppComponents.getCollectionConfig().get("SYNC_EMAIL"));
		// confirmed as MainWindow does: the collection goes to the other account
		AppComponents.getSynchService().resetLocalSyncMetaData();
		// After the reset the sync binds the collection to the account now logged in.
		assertNull(sync());
		assertEquals("marie@example.com", AppComponents.getCollectionConfig().get("SYNC_EMAIL"));
		// A new collection of the second account receives the recipe, which shows the first
		// collection's data was uploaded to that account.
		openNewCollection(_dir.toFile(), "marie's");
		assertNull(sync());
		assertEquals(List.of("Leek soup"), indexedTitles());
	}

	/**
	 * Adds a Soups folder on each call and saves one recipe in it; folder then finds the folder by
	 * name.
	 */
	private static void recipesSaved(String title) throws Exception {
		AppComponents.getFolderManager().addFolder("Soups", Folder.ROOT_PARENT_ID);
		AppComponents.getRecipeManager().saveRecipe(newRecipe(title, folder("Soups")), false);
	}

	/**
	 * The local id is taken from the recipe list by exact title, and orElseThrow fails the test if
	 * no recipe has that title.
	 */
	private static int recipeId(String title) throws Exception {
		return AppComponents.getRecipeManager().getRecipeList().stream().filter(r -> r.getTitle().equals(title)).findFirst().orElseThrow().getId();
	}

	/**
	 * An empty RecipeQuery returns every indexed recipe; titles are sorted so comparisons do not
	 * depend on index order.
	 */
	private static List<String> indexedTitles() {
		return AppComponents.getRecipeSearcher().executeRecipeQuery(new RecipeQuery()).getRecipes().stream()
				.map(RecipeForList::getTitle).sorted().collect(Collectors.toList());
	}

	private static List<String> dinnerTitles() throws Exception {
		// Loads calendar content for a range built around DAY, then reads only DAY's dinner
		// recipes.
		CalendarContent content = await(cb -> AppComponents.getCalendarManager().loadCalendarContent(new DateRange(DAY, DAY.minusDays(1), DAY.plusDays(6)), cb));
		return content.getMealContent(DAY, Meal.DINNER).getMealRecipes().stream().map(MealRecipe::getRecipeTitle).collect(Collectors.toList());
	}

	private static List<String> groceryTexts() throws Exception {
		List<GroceryListItem> items = await(AppComponents.getGroceryListManager()::loadGroceryListItems);
		return items.stream().map(GroceryListItem::getItemText).collect(Collectors.toList());
	}

	private static List<String> contactEmails() throws Exception {
		List<EmailContact> contacts = await(AppComponents.getContactsManager()::getContactList);
		return contacts.stream().map(EmailContact::getEmail).collect(Collectors.toList());
	}
}
