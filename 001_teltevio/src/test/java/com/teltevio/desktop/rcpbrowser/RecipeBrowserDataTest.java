package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.CollectionDirs;
import com.teltevio.clientcore.data.ITransactionManager;
import com.teltevio.clientcore.data.ibatis.DeletedEntitiesDAO;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.clientcore.indexer.RecipeSearchModel;
import com.teltevio.clientcore.rcpbrowser.IFolderManager;
import com.teltevio.clientcore.rcpbrowser.IRecipeManager;
import com.teltevio.clientcore.rcpbrowser.ITagManager;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.Tag;
import com.teltevio.commons.items.synch.DeletedEntity;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.MainApp;
import com.teltevio.desktop.R;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.controls.CDRMenuButton;
import com.teltevio.desktop.controls.ConfirmDialog;
import com.teltevio.desktop.rcpbrowser.viewer.BrowserRecipeViewPager;
import com.teltevio.desktop.rcpbrowser.viewer.RecipeNavigationPane;
import com.teltevio.desktop.rcpbrowser.viewer.WindowRecipeView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import org.controlsfx.control.HyperlinkLabel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.teltevio.desktop.TestSupport.folder;
import static com.teltevio.desktop.TestSupport.newRecipe;
import static com.teltevio.desktop.TestSupport.onFx;
import static com.teltevio.desktop.TestSupport.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Recipes, folders and tags through the program's components, on a new collection, and the
 * viewer of the main window's browser (jobs C1-C3). Needs a display (xvfb-run).
 */
class RecipeBrowserDataTest {

	@TempDir
	static Path _home;

	private static IRecipeManager _recipes;
	private static IFolderManager _folders;
	private static ITagManager _tags;

	/** The URLs the program hands to the system's browser. */
	private static BlockingQueue<String> _browserLaunches;

	@BeforeAll
	static void openNewCollection() throws Exception {
		// The program's private folder (config.json, log) goes under this home.
		System.setProperty("user.home", _home.toString());
		_browserLaunches = TestSupport.browserLaunches();
		TestSupport.startProgram(_home);
		TestSupport.initMainApp();
		TestSupport.openNewCollection(_home.toFile(), "collection");

		_recipes = AppComponents.getRecipeManager();
		_folders = AppComponents.getFolderManager();
		_tags = AppComponents.getTagManager();
	}

	private static Folder addFolder(String title, int parentId) throws Exception {
		_folders.addFolder(title, parentId);
		return folder(title);
	}

	private static Tag addTag(String label) throws Exception {
		Tag tag = new Tag();
		tag.setLabel(label);
		tag.setIdParent(Tag.ROOT_PARENT_ID);
		_tags.addNewTag(tag);
		_tags.loadTags(true);
		return _tags.getTag(tag.getId());
	}

	/** Selects the recipe in the main window's browser; its viewer, once it shows the recipe. */
	private static BrowserRecipeViewPager select(IRecipeForList recipe) throws Exception {
		RecipeBrowserController controller = JfxAppComponents.getRecipeBrowserController();
		// a saved recipe is listed when the search that its save relaunches has answered
		until(() -> controller.getState().findRecipeNdx(recipe) != -1);
		onFx(() -> {
			controller.getState().setSelectedRecipe(recipe);
			return null;
		});
		BrowserRecipeViewPager viewer = TestSupport.nodes(MainApp.get().getPrimaryStage().getScene().getRoot(), BrowserRecipeViewPager.class).get(0);
		until(() -> onFx(() -> ((Label) viewer.lookup(".rcpPageTitle")).getText().equals(recipe.getTitle())));
		return viewer;
	}

	private static BrowserRecipeViewPager select(Recipe recipe) throws Exception {
		return select(_recipes.getRecipeForList(recipe.getId()));
	}

	@Test
	void recipeSavedLoadedBackAndDeleted() throws Exception {
		Folder folder = addFolder("Desserts", Folder.ROOT_PARENT_ID);
		Tag tag = addTag("Quick");
		Recipe crust = newRecipe("Crust", folder);
		_recipes.saveRecipe(crust, false);

		File picture = _home.resolve("apple.png").toFile();
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
		Recipe recipe = newRecipe("Apple pie", folder);
		recipe.setPresentation("A classic");
		recipe.setRating(4);
		recipe.setFavorite(true);
		recipe.setHasBeenTried(true);
		recipe.setDifficulty(2);
		recipe.getSourceLink().setName("Grandma");
		recipe.getSourceLink().setUrl("http://localhost/pie");
		recipe.getRecipeContent().setTagIds(List.of(tag.getId()));
		recipe.getRecipeContent().setPortionName("6 people");
		recipe.getRecipeContent().setNotes("Serve warm");
		RecipeParagraph line = new RecipeParagraph("1 crust");
		line.setLnkRcp(crust.getEntityId());
		recipe.getRecipeContent().getIngredientList().add(line);
		recipe.getMainPictures().addFile(picture.getAbsolutePath());
		RecipeParagraph step = new RecipeParagraph("Bake");
		step.setImgLocalFilePath(picture.getAbsolutePath());
		recipe.getRecipeContent().getInstructionsList().add(step);
		_recipes.saveRecipe(recipe, false);

		Recipe back = _recipes.loadRecipe(recipe.getId());
		assertEquals(recipe.getEntityId(), back.getEntityId());
		assertEquals("Apple pie", back.getTitle());
		assertEquals("A classic", back.getPresentation());
		assertEquals(folder.getEntityId(), back.getIdEntityFolder());
		assertEquals(recipe.getCreationDate().getTime(), back.getCreationDate().getTime());
		assertEquals(recipe.getModificationDate().getTime(), back.getModificationDate().getTime());
		assertEquals(4, back.getRating());
		assertTrue(back.getFavorite() && back.getHasBeenTried());
		assertEquals(2, back.getDifficulty());
		assertEquals("Grandma", back.getSourceLink().getName());
		assertEquals("http://localhost/pie", back.getSourceLink().getUrl());
		assertEquals(List.of(tag.getId()), back.getRecipeContent().getTagIds());
		assertEquals("6 people", back.getRecipeContent().getPortionName());
		assertEquals("Serve warm", back.getRecipeContent().getNotes());
		RecipeParagraph backLine = back.getRecipeContent().getIngredientList().get(0);
		assertEquals("1 crust", backLine.getText());
		UUID linked = backLine.getLnkRcp();
		assertEquals("Crust", _recipes.loadRecipe(linked).getTitle());

		RecipePicture mainPic = back.getMainPictures().getMainPic();
		assertEquals(mainPic.getEntityId().toString(), back.getIdMainPicture());
		CollectionDirs dirs = AppComponents.getCollectionManager().getCurrentCollectionDirs();
		File stored = new File(dirs.getRecipePicturesDir() + mainPic.getLocalFile());
		File thumb = new File(dirs.getRecipeThumbsDir() + mainPic.getLocalFile());
		assertTrue(stored.isFile() && thumb.isFile());
		assertEquals(200, ImageIO.read(thumb).getWidth());
		assertEquals("Apple pie", _recipes.getRecipeForList(recipe.getId()).getTitle());
		// the step's new picture is stored as an embedded picture that the step shows
		UUID stepPic = back.getRecipeContent().getInstructionsList().get(0).getIdPic();
		assertTrue(new File(dirs.getRecipePicturesDir() + back.getEmbeddedPictures().getPicture(stepPic).getLocalFile()).isFile());

		// The server has the pie (as a sync leaves it), not the crust.
		ITransactionManager transactions = AppComponents.getTransactionManager();
		try (ITransactionManager.DBTransaction t = transactions.openTransactionSession();
				PreparedStatement st = MyBatis.getSession().getConnection().prepareStatement("UPDATE RECIPES SET SERVER_INSERTED_ON = 1 WHERE ID = ?")) {
			st.setInt(1, recipe.getId());
			st.executeUpdate();
			transactions.commit();
		}
		_recipes.deleteRecipe(back, true);
		_recipes.deleteRecipe(_recipes.loadRecipe(crust.getId()), true);

		assertNull(_recipes.loadRecipe(recipe.getId()));
		assertNull(_recipes.getRecipeForList(recipe.getId()));
		assertFalse(stored.exists() || thumb.exists());
		List<DeletedEntity> deleted = MyBatis.inSession(() -> new DeletedEntitiesDAO().getDeletedEntities());
		assertEquals(1, deleted.size());
		assertEquals(recipe.getEntityId(), deleted.get(0).getEntityId());
		assertEquals(DeletedEntity.ENTITY_TYPE.RECIPES, deleted.get(0).getType());
	}

	@Test
	void foldersAndTagsCreatedRenamedMovedDeleted() throws Exception {
		Folder soups = addFolder("Soups", Folder.ROOT_PARENT_ID);
		Folder stews = addFolder("Stews", Folder.ROOT_PARENT_ID);
		_folders.updateFolder(soups.getId(), "Broths", Folder.ROOT_PARENT_ID);
		_folders.updateFolder(stews.getId(), "Stews", soups.getId());
		assertEquals("Broths", _folders.getFolder(stews.getId()).getParent().getTitle());

		Tag vegan = addTag("Vegan");
		Tag spicy = addTag("Spicy");
		_tags.updateTag(spicy.getId(), "Hot", vegan.getId());
		_tags.loadTags(true);
		Tag hot = _tags.getTag(spicy.getId());
		assertEquals("Hot", hot.getLabel());
		assertEquals(vegan.getId(), hot.getParent().getId());

		Recipe chili = newRecipe("Chili", soups);
		chili.getRecipeContent().setTagIds(List.of(hot.getId()));
		_recipes.saveRecipe(chili, false);
		_recipes.moveRecipesIntoFolder(List.of(chili.getId()), stews.getId());
		assertEquals(stews.getId(), _recipes.loadRecipe(chili.getId()).getIdFolder());

		// The browser refuses to edit or delete a tag in use.
		RecipeBrowserController controller = JfxAppComponents.getRecipeBrowserController();
		assertEquals(1, controller.getNbrRecipeUsingTag(hot));

		// Deleting a folder deletes its sub-folders and their recipes, as the UI warns.
		_folders.deleteFolder(soups.getId());
		assertNull(_folders.getFolder(soups.getId()));
		assertNull(_folders.getFolder(stews.getId()));
		assertNull(_recipes.loadRecipe(chili.getId()));
		assertEquals(0, controller.getNbrRecipeUsingTag(hot));

		// The browser deletes an unused tag, with its sub-tags, once the user confirms.
		Platform.runLater(() -> controller.deleteTag(vegan, null));
		ConfirmDialog confirm = TestSupport.window(ConfirmDialog.class, d -> true);
		Platform.runLater(confirm::acceptDialog);
		until(() -> _tags.getTag(vegan.getId()) == null);
		assertNull(_tags.getTag(hot.getId()));
	}

	// Deleting the folder that filters the main window's browser ends that filter; deleting
	// another folder keeps it.
	@Test
	void deletedFilterFolderStopsFilteringTheSearch() throws Exception {
		RecipeSearchModel search = AppComponents.getRecipeSearchModel();
		Folder breads = addFolder("Rolls", Folder.ROOT_PARENT_ID);
		Folder cakes = addFolder("Cakes", Folder.ROOT_PARENT_ID);
		Folder jams = addFolder("Jams", Folder.ROOT_PARENT_ID);
		_recipes.saveRecipe(newRecipe("Rye", breads), false);
		TestSupport.onFx(() -> {
			search.setFolderId(cakes.getId());
			return null;
		});

		_folders.deleteFolder(jams.getId());
		assertEquals(cakes.getId(), (int) TestSupport.onFx(search::getFolderId));

		_folders.deleteFolder(cakes.getId());
		assertEquals(-1, (int) TestSupport.onFx(search::getFolderId));
		RecipeQueryResult shown = TestSupport.onFx(() -> JfxAppComponents.getRecipeBrowserController().getState().getCurrentQueryResult());
		assertTrue(shown.getRecipes().stream().anyMatch(r -> r.getTitle().equals("Rye")));
	}

	// Shown for the first time, the grid view lays its cells out again when zoomed, as it must to
	// draw their pictures and titles once they load.
	@Test
	void gridViewFollowsTheZoomAfterItsFirstShow() throws Exception {
		_recipes.saveRecipe(newRecipe("Scones", addFolder("Teatime", Folder.ROOT_PARENT_ID)), false);
		RecipeBrowserState state = JfxAppComponents.getRecipeBrowserController().getState();
		Stage stage = TestSupport.onFx(() -> {
			AppComponents.getRecipeSearchModel().setFolderId(-1);
			Stage window = new Stage();
			window.setScene(new Scene(new RecipeListViewsContainer(AppComponents.getRcpBrowserEventBus(), AppComponents.getAppEventBus(), state), 800, 600));
			window.show();
			return window;
		});
		// switched to the grid once the list has been shown, as from the view options button
		Thread.sleep(500);
		TestSupport.onFx(() -> {
			state.setGridMode(true);
			return null;
		});
		Parent grid = (Parent) stage.getScene().lookup(".images-grid");
		until(() -> cellsHigh(grid, 160));
		TestSupport.onFx(() -> {
			state.zoomGridModePercentProperty().set(100);
			return null;
		});
		until(() -> cellsHigh(grid, 320));
		TestSupport.onFx(() -> {
			stage.close();
			state.setGridMode(false);
			return null;
		});
	}

	private static boolean cellsHigh(Parent grid, double height) throws Exception {
		return TestSupport.onFx(() -> !grid.getChildrenUnmodifiable().isEmpty()
				&& grid.getChildrenUnmodifiable().stream().allMatch(cell -> ((Region) cell).getHeight() == height));
	}

	@Test
	void viewerShowsTheSelectedRecipeAndStepsThroughTheResult() throws Exception {
		Folder breads = addFolder("Breads", Folder.ROOT_PARENT_ID);
		List<Recipe> saved = List.of(newRecipe("Bagel", breads), newRecipe("Brioche", breads), newRecipe("Baguette", breads));
		for (Recipe recipe : saved) {
			_recipes.saveRecipe(recipe, false);
		}
		RecipeBrowserState state = JfxAppComponents.getRecipeBrowserController().getState();
		until(() -> state.getCurrentQueryResult() != null && saved.stream().allMatch(r -> state.getCurrentQueryResult().findRecipeNdx(r.getId()) != -1));
		List<? extends IRecipeForList> listed = state.getCurrentQueryResult().getRecipes();
		BrowserRecipeViewPager viewer = select(listed.get(0));

		List<Node> navigation = TestSupport.nodes(viewer, RecipeNavigationPane.class).get(0).getChildren();
		onFx(() -> {
			((Button) navigation.get(2)).fire();
			return null;
		});
		until(() -> onFx(() -> ((Label) viewer.lookup(".rcpPageTitle")).getText().equals(listed.get(1).getTitle())));
		onFx(() -> {
			((Button) navigation.get(0)).fire();
			return null;
		});
		until(() -> onFx(() -> ((Label) viewer.lookup(".rcpPageTitle")).getText().equals(listed.get(0).getTitle())));
		assertTrue(((Button) navigation.get(0)).isDisabled());
	}

	@Test
	void sourceLinkOpensThePageInTheSystemBrowser() throws Exception {
		Recipe focaccia = newRecipe("Focaccia", addFolder("Flatbreads", Folder.ROOT_PARENT_ID));
		focaccia.getSourceLink().setUrl("http://localhost/focaccia.html");
		_recipes.saveRecipe(focaccia, false);
		HyperlinkLabel source = (HyperlinkLabel) select(focaccia).lookup(".rcpPageSource");
		assertEquals("[localhost]", source.getText());
		onFx(() -> {
			TestSupport.nodes(source, Hyperlink.class).get(0).fire();
			return null;
		});
		assertEquals("http://localhost/focaccia.html", _browserLaunches.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void recipeAndItsLinkedRecipeOpenInTheirOwnWindows() throws Exception {
		Folder pizzas = addFolder("Pizzas", Folder.ROOT_PARENT_ID);
		Recipe dough = newRecipe("Pizza dough", pizzas);
		_recipes.saveRecipe(dough, false);
		Recipe margherita = newRecipe("Margherita", pizzas);
		RecipeParagraph line = new RecipeParagraph("1 pizza dough");
		line.setLnkRcp(dough.getEntityId());
		margherita.getRecipeContent().getIngredientList().add(line);
		_recipes.saveRecipe(margherita, false);
		BrowserRecipeViewPager viewer = select(margherita);

		// the viewer's menu item, then the ingredient line linked to the dough
		onFx(() -> {
			TestSupport.nodes(viewer, CDRMenuButton.class).get(0).getDropDownMenu().getItems().stream()
					.filter(item -> R.text("rcpactions.openinwin").equals(item.getText())).findFirst().get().fire();
			TestSupport.nodes(viewer, Hyperlink.class).stream().filter(link -> link.getText().equals("1 pizza dough")).findFirst().get().fire();
			return null;
		});
		for (String title : List.of("Margherita", "Pizza dough")) {
			WindowRecipeView window = TestSupport.window(WindowRecipeView.class, w -> w.getTitle().equals(title));
			until(() -> onFx(() -> ((Label) window.getScene().getRoot().lookup(".rcpPageTitle")).getText().equals(title)));
			onFx(() -> {
				window.close();
				return null;
			});
		}
	}
}
