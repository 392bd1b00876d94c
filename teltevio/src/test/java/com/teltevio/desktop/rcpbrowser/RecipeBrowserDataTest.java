/*
 * Starts the whole program with MainApp on a new collection under a temporary home, then drives
 * its windows on the JavaFX thread. The tests cover the recipe editor, confirm dialogs, folder and
 * tag tree menus, drops onto folders, the search filter, the grid view, the viewer's navigation
 * and its links. Results arrive asynchronously through searches, saves and newly opened windows,
 * so the helpers wait with until before any assertion. All tests share one running program and
 * collection, and every folder, tag and recipe is found again by its title, so the titles differ
 * from test to test.
 */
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
import com.teltevio.commons.items.IHierarchicalItem;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.Tag;
import com.teltevio.commons.items.synch.DeletedEntity;
import com.teltevio.commons.utils.JSon;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.MainApp;
import com.teltevio.desktop.R;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.controls.CDREditableRating;
import com.teltevio.desktop.controls.CDRMenuButton;
import com.teltevio.desktop.controls.ConfirmDialog;
import com.teltevio.desktop.controls.FavoriteToggleButton;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.tree.CDRTreeCell;
import com.teltevio.desktop.controls.tree.CDRTreeView;
import com.teltevio.desktop.rcpbrowser.explorator.EditFolderDialog;
import com.teltevio.desktop.rcpbrowser.explorator.EditTagDialog;
import com.teltevio.desktop.rcpbrowser.explorator.FoldersFilterTreeView;
import com.teltevio.desktop.rcpbrowser.explorator.TagsFilterTreeView;
import com.teltevio.desktop.rcpbrowser.viewer.BrowserRecipeViewPager;
import com.teltevio.desktop.rcpbrowser.viewer.RecipeNavigationPane;
import com.teltevio.desktop.rcpbrowser.viewer.WindowRecipeView;
import com.teltevio.desktop.rcpeditor.FolderCombo;
import com.teltevio.desktop.rcpeditor.PictureListWidget;
import com.teltevio.desktop.rcpeditor.RecipeEditorWindow;
import com.teltevio.desktop.rcpeditor.TagCombo;
import com.teltevio.desktop.rcpeditor.TagsPane;
import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Region;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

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
 * Recipes, folders and tags through the browser's editor, dialogs, tree menus and drops, and the
 * viewer of the main window's browser, in the program started by MainApp.main on a new collection.
 * Needs a display (xvfb-run).
 */
class RecipeBrowserDataTest {

	/**
	 * Static, so JUnit creates one directory for the whole class; it serves as user.home and holds
	 * the collection and the test's own picture files.
	 */
	@TempDir
	static Path _home;

	/**
	 * Taken from AppComponents once launchProgram has returned.
	 */
	private static IRecipeManager _recipes;
	private static IFolderManager _folders;
	private static ITagManager _tags;
	private static RecipeBrowserController _controller;

	/** The URLs the program hands to the system's browser. */
	private static BlockingQueue<String> _browserLaunches;

	@BeforeAll
	static void launch() throws Exception {
		// The program's private folder (config.json, log) goes under this home.
		System.setProperty("user.home", _home.toString());
		_browserLaunches = TestSupport.browserLaunches();
		// user.home is set first so that the program's config and the collection both land under
		// the temporary home.
		TestSupport.startConfig(_home);
		// The collection directory is passed with -collectiondir, so the program opens the fresh
		// collection instead of one chosen by the user.
		TestSupport.launchProgram("-collectiondir", TestSupport.newCollectionDir(_home.resolve("collection")));

		_recipes = AppComponents.getRecipeManager();
		_folders = AppComponents.getFolderManager();
		_tags = AppComponents.getTagManager();
		_controller = JfxAppComponents.getRecipeBrowserController();
	}

	/**
	 * Takes the new folder back by its title through folder(), so two folders with the same title
	 * would make the result ambiguous.
	 */
	private static Folder addFolder(String title, int parentId) throws Exception {
		_folders.addFolder(title, parentId);
		return folder(title);
	}

	/**
	 * Reads the id that addNewTag set on the tag, after loadTags(true) has reloaded the tags, and
	 * returns the manager's own instance for that id.
	 */
	private static Tag addTag(String label) throws Exception {
		Tag tag = new Tag();
		tag.setLabel(label);
		tag.setIdParent(Tag.ROOT_PARENT_ID);
		_tags.addNewTag(tag);
		_tags.loadTags(true);
		return _tags.getTag(tag.getId());
	}

	private static Parent mainWindow() {
		return MainApp.get().getPrimaryStage().getScene().getRoot();
	}

	/** Selects the recipe in the main window's browser; its viewer, once it shows the recipe. */
	private static BrowserRecipeViewPager select(IRecipeForList recipe) throws Exception {
		// a saved recipe is listed when the search that its save relaunches has answered
		until(() -> _controller.getState().findRecipeNdx(recipe) != -1);
		onFx(() -> {
			_controller.getState().setSelectedRecipe(recipe);
			return null;
		});
		BrowserRecipeViewPager viewer = TestSupport.nodes(mainWindow(), BrowserRecipeViewPager.class).get(0);
		until(() -> onFx(() -> ((Label) viewer.lookup(".rcpPageTitle")).getText().equals(recipe.getTitle())));
		return viewer;
	}

	private static BrowserRecipeViewPager select(Recipe recipe) throws Exception {
		// Looks up the list entry for the saved recipe's id and selects that.
		return select(_recipes.getRecipeForList(recipe.getId()));
	}

	/** Waits for the dialog, fills it in on the JavaFX thread and presses its OK button. */
	private static <T extends StandardDialog> void accept(Class<T> type, Consumer<T> fill) throws Exception {
		// Takes the first open window of the given type; fill and the OK click run together on the
		// JavaFX thread, so the dialog is never pressed half filled.
		T dialog = TestSupport.window(type, d -> true);
		onFx(() -> {
			fill.accept(dialog);
			((Button) dialog.getScene().getRoot().lookup(".okbutton")).fire();
			return null;
		});
	}

	/** The recipe editor's window, as the browser opens it, once its page has the recipe. */
	private static Parent editor() throws Exception {
		// Waits for the page's script object window.cdrapp before returning, so callers can set
		// the CodeMirror editors.
		RecipeEditorWindow window = TestSupport.window(RecipeEditorWindow.class, w -> true);
		WebView page = (WebView) window.getScene().lookup(".web-view");
		// the page gets the recipe on the pulse after it says it is ready
		until(() -> onFx(() -> "object".equals(page.getEngine().executeScript("typeof window.cdrapp"))));
		return window.getScene().getRoot();
	}

	/** The rating's stars, worth 2, 4, ... 10. */
	private static List<Button> stars(Parent editor) {
		// The buttons of the first CDREditableRating, in order: get(1) gives a rating of 4 and
		// get(2) a rating of 6, as the tests assert.
		return TestSupport.nodes(TestSupport.nodes(editor, CDREditableRating.class).get(0), Button.class);
	}

	private static RecipeForList saved(String title) throws Exception {
		// Polls the recipe list until an entry has the title; until returns that entry.
		return until(() -> _recipes.getRecipeList().stream().filter(r -> r.getTitle().equals(title)).findFirst().orElse(null));
	}

	@Test
	void recipeAddedThenEditedInTheEditor() throws Exception {
		Folder desserts = addFolder("Desserts", Folder.ROOT_PARENT_ID);
		Tag quick = addTag("Quick");
		File picture = _home.resolve("apple.png").toFile();
		// A 640×480 source image; its stored thumbnail is asserted to be 200 pixels wide.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);

		// the text typed in the page, the title, folder, rating and favourite, a picture as its chooser
		// hands it, and a tag checked in the tags pane's popup
		Platform.runLater(_controller::newRecipe);
		Parent editor = editor();
		onFx(() -> {
			((WebView) editor.lookup(".web-view")).getEngine().executeScript("document.querySelector('#pres .CodeMirror').CodeMirror.setValue('A classic');"
					+ "document.querySelector('#ing .CodeMirror').CodeMirror.setValue('3 apples')");
			((TextField) editor.lookup("#recipe_editor_input_title")).setText("Apple pie");
			TestSupport.nodes(editor, FolderCombo.class).get(0).getSelectionModel().select(desserts);
			stars(editor).get(1).fire();
			TestSupport.nodes(editor, FavoriteToggleButton.class).get(0).fire();
			TestSupport.nodes(editor, PictureListWidget.class).get(0).onPicSelected(picture, false);
			// The tags pane's first button opens the popup whose tree cells are searched next.
			TestSupport.nodes(TestSupport.nodes(editor, TagsPane.class).get(0), Button.class).get(0).fire();
			return null;
		});
		// Waits until a tree cell for the Quick tag exists, then takes that cell's checkbox.
		CheckBox tagBox = until(() -> onFx(() -> TestSupport.nodes(editor, CDRTreeCell.class).stream()
				.filter(cell -> cell.getItem() != null && ((Tag) cell.getItem()).getId() == quick.getId())
				.map(cell -> TestSupport.nodes(cell, CheckBox.class).get(0)).findFirst().orElse(null)));
		onFx(() -> {
			tagBox.fire();
			((Button) editor.lookup(".okbutton")).fire();
			return null;
		});
		// Waiting for the list entry and for the viewer makes sure the save has finished before
		// the recipe is loaded.
		RecipeForList listed = saved("Apple pie");
		select(listed);
		Recipe pie = _recipes.loadRecipe(listed.getId());
		assertEquals("A classic", pie.getPresentation());
		assertEquals("3 apples", pie.getRecipeContent().getIngredientList().get(0).getText());
		assertEquals(desserts.getId(), pie.getIdFolder());
		assertEquals(List.of(quick.getId()), pie.getRecipeContent().getTagIds());
		// The second star is worth 4.
		assertEquals(4, pie.getRating());
		assertTrue(pie.getFavorite());
		RecipePicture mainPic = pie.getMainPictures().getMainPic();
		assertEquals(mainPic.getEntityId().toString(), pie.getIdMainPicture());
		CollectionDirs dirs = AppComponents.getCollectionManager().getCurrentCollectionDirs();
		assertTrue(new File(dirs.getRecipePicturesDir() + mainPic.getLocalFile()).isFile());
		// The main picture is stored in the pictures dir, and its thumbnail, scaled from 640 to
		// 200 wide, in the thumbs dir.
		assertEquals(200, ImageIO.read(new File(dirs.getRecipeThumbsDir() + mainPic.getLocalFile())).getWidth());

		// the recipe opened again from the browser, retitled, rated 6 and no longer a favourite
		Platform.runLater(() -> _controller.editRecipe(listed.getId()));
		Parent again = editor();
		onFx(() -> {
			((TextField) again.lookup("#recipe_editor_input_title")).setText("Apple tart");
			stars(again).get(2).fire();
			TestSupport.nodes(again, FavoriteToggleButton.class).get(0).fire();
			((Button) again.lookup(".okbutton")).fire();
			return null;
		});
		select(saved("Apple tart"));
		Recipe tart = _recipes.loadRecipe(listed.getId());
		// Same entity id and creation date: the edit updated the recipe instead of creating a new
		// one, which is also why the old title is no longer listed.
		assertEquals(pie.getEntityId(), tart.getEntityId());
		assertEquals(pie.getCreationDate(), tart.getCreationDate());
		assertEquals("A classic", tart.getPresentation());
		assertEquals("3 apples", tart.getRecipeContent().getIngredientList().get(0).getText());
		assertEquals(6, tart.getRating());
		assertFalse(tart.getFavorite());
		assertEquals(List.of(quick.getId()), tart.getRecipeContent().getTagIds());
		assertEquals(mainPic.getEntityId(), tart.getMainPictures().getMainPic().getEntityId());
		assertFalse(_recipes.getRecipeList().stream().anyMatch(r -> r.getTitle().equals("Apple pie")));
	}

	// One recipe, then two, deleted from the browser once the user confirms; the pictures go,
	// and the next sync is told of a deleted recipe the server has.
	@Test
	void recipesDeletedFromTheBrowser() throws Exception {
		Folder tarts = addFolder("Tarts", Folder.ROOT_PARENT_ID);
		Recipe lemon = newRecipe("Lemon tart", tarts);
		// The same picture file becomes the main picture and the step's picture.
		String picture = TestSupport.writePicture(_home.resolve("lemon.jpg").toString()).getAbsolutePath();
		lemon.getMainPictures().addFile(picture);
		RecipeParagraph step = new RecipeParagraph("Bake");
		step.setImgLocalFilePath(picture);
		lemon.getRecipeContent().getInstructionsList().add(step);
		_recipes.saveRecipe(lemon, false);
		Recipe pear = newRecipe("Pear tart", tarts);
		_recipes.saveRecipe(pear, false);
		Recipe plum = newRecipe("Plum tart", tarts);
		_recipes.saveRecipe(plum, false);
		// the step's new picture is stored as an embedded picture that the step shows
		Recipe back = _recipes.loadRecipe(lemon.getId());
		String mainFile = back.getMainPictures().getMainPic().getLocalFile();
		UUID stepPicture = back.getRecipeContent().getInstructionsList().get(0).getIdPic();
		CollectionDirs dirs = AppComponents.getCollectionManager().getCurrentCollectionDirs();
		// The main picture, its thumbnail and the step's embedded picture; all three must exist
		// now and be gone after the delete.
		List<File> stored = List.of(new File(dirs.getRecipePicturesDir() + mainFile), new File(dirs.getRecipeThumbsDir() + mainFile),
				new File(dirs.getRecipePicturesDir() + back.getEmbeddedPictures().getPicture(stepPicture).getLocalFile()));
		assertTrue(stored.stream().allMatch(File::isFile));

		// The server has the lemon tart (as a sync leaves it), not the others.
		ITransactionManager transactions = AppComponents.getTransactionManager();
		// Marks only the lemon tart as inserted on the server, inside a committed transaction, so
		// the deletion bookkeeping can tell it apart from the other two.
		try (ITransactionManager.DBTransaction t = transactions.openTransactionSession();
				PreparedStatement st = MyBatis.getSession().getConnection().prepareStatement("UPDATE RECIPES SET SERVER_INSERTED_ON = 1 WHERE ID = ?")) {
			st.setInt(1, lemon.getId());
			st.executeUpdate();
			transactions.commit();
		}
		Platform.runLater(() -> _controller.deleteRecipes(new int[] { lemon.getId() }));
		// The confirmation needs nothing filled in; pressing OK goes ahead with the delete.
		accept(ConfirmDialog.class, d -> { });
		// the list's entry goes last
		until(() -> _recipes.getRecipeForList(lemon.getId()) == null);
		assertNull(_recipes.loadRecipe(lemon.getId()));
		// Deleting the recipe also removed its picture, thumbnail and step picture files.
		assertFalse(stored.stream().anyMatch(File::exists));

		Platform.runLater(() -> _controller.deleteRecipes(new int[] { pear.getId(), plum.getId() }));
		accept(ConfirmDialog.class, d -> { });
		until(() -> _recipes.loadRecipe(pear.getId()) == null && _recipes.loadRecipe(plum.getId()) == null);
		// Three recipes were deleted but only one deleted-entity record of type RECIPES exists:
		// the lemon tart's, the only one the server had.
		List<UUID> deleted = MyBatis.inSession(() -> new DeletedEntitiesDAO().getDeletedEntities()).stream()
				.filter(d -> d.getType() == DeletedEntity.ENTITY_TYPE.RECIPES).map(DeletedEntity::getEntityId).toList();
		assertEquals(List.of(lemon.getEntityId()), deleted);
	}

	/** Selects the item in the main window's tree of the type and fires its menu's item with the text's key. */
	private static <T extends IHierarchicalItem> void treeMenu(Class<? extends CDRTreeView<T>> type, T selected, String key) throws Exception {
		// The tree is taken from the main window and the item is selected (null selects nothing);
		// the menu item is found by its localized text, and get() fails if it is missing.
		MenuItem item = onFx(() -> {
			CDRTreeView<T> tree = TestSupport.nodes(mainWindow(), type).get(0);
			tree.getSelectionModel().select(selected);
			return tree.getContextMenu().getItems().stream().filter(i -> R.text(key).equals(i.getText())).findFirst().get();
		});
		// Fired through runLater after onFx has returned; callers then wait for the window the
		// item opens.
		Platform.runLater(item::fire);
	}

	/**
	 * Drops the drag-board content onto the folder's cell in the main window's folder tree, as the
	 * drop of a drag from the list or the tree reaches it.
	 */
	private static void drop(Folder target, DataFormat format, Object content) throws Exception {
		// Waits until the folder tree shows a cell for the target folder, matched by id.
		CDRTreeCell<?> cell = until(() -> onFx(() -> TestSupport.nodes(TestSupport.nodes(mainWindow(), FoldersFilterTreeView.class).get(0), CDRTreeCell.class).stream()
				.filter(c -> c.getItem() != null && ((Folder) c.getItem()).getId() == target.getId()).findFirst().orElse(null)));
		onFx(() -> {
			// A dragboard backed by a local clipboard holds the content under the given format;
			// the DRAG_DROPPED event with MOVE mode is fired at the cell, which is also its
			// gesture target.
			Dragboard board = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
			board.setContent(Map.of(format, content));
			cell.fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, board, 0, 0, 0, 0, TransferMode.MOVE, null, cell, null));
			return null;
		});
	}

	// Recipes dragged from the list onto a folder of the tree move into it.
	@Test
	void recipesDroppedOnAFolderMoveIntoIt() throws Exception {
		Folder pies = addFolder("Pies", Folder.ROOT_PARENT_ID);
		Folder sponges = addFolder("Sponges", Folder.ROOT_PARENT_ID);
		Recipe apple = newRecipe("Apple sponge", pies);
		_recipes.saveRecipe(apple, false);
		Recipe cherry = newRecipe("Cherry sponge", pies);
		_recipes.saveRecipe(cherry, false);
		// the ids of the list's selection, as the list puts them on the drag-board
		drop(sponges, DragUtils.RECIPE_IDS_DATA_FORMAT, JSon.toJson(new int[] { apple.getId(), cherry.getId() }));
		until(() -> _recipes.loadRecipe(apple.getId()).getIdFolder() == sponges.getId());
		until(() -> _recipes.loadRecipe(cherry.getId()).getIdFolder() == sponges.getId());
	}

	// Folders created and renamed in the folder tree's dialogs, one dropped onto another,
	// then the outer one deleted with what it holds, as the confirmation warns.
	@Test
	void foldersCreatedRenamedMovedAndDeletedInTheFolderTree() throws Exception {
		for (String title : List.of("Soups", "Stews")) {
			// Nothing is selected in the tree when the new-folder item fires; each folder is
			// awaited through the path lookup before the next dialog opens.
			treeMenu(FoldersFilterTreeView.class, null, "folderactions.new");
			accept(EditFolderDialog.class, d -> TestSupport.nodes(d.getScene().getRoot(), TextField.class).get(0).setText(title));
			until(() -> _folders.getImmutableFoldersModel().createLookupByPath().values().stream().anyMatch(f -> f.getTitle().equals(title)));
		}
		Folder soups = folder("Soups");
		Folder stews = folder("Stews");
		treeMenu(FoldersFilterTreeView.class, soups, "folderactions.edit");
		accept(EditFolderDialog.class, d -> TestSupport.nodes(d.getScene().getRoot(), TextField.class).get(0).setText("Broths"));
		until(() -> _folders.getFolder(soups.getId()).getTitle().equals("Broths"));
		// Dropping the Stews id under FOLDER_ID_DATA_FORMAT on the Soups cell makes Stews a child
		// of Soups, now titled Broths.
		drop(soups, DragUtils.FOLDER_ID_DATA_FORMAT, stews.getId());
		until(() -> _folders.getFolder(stews.getId()).getParent() != null && _folders.getFolder(stews.getId()).getParent().getId() == soups.getId());

		Recipe chili = newRecipe("Chili", stews);
		_recipes.saveRecipe(chili, false);
		// Fetched again by id so that the renamed folder is the one selected.
		treeMenu(FoldersFilterTreeView.class, _folders.getFolder(soups.getId()), "folderactions.del");
		accept(ConfirmDialog.class, d -> { });
		// Deleting the outer folder removed the inner folder and the recipe it held.
		until(() -> _folders.getFolder(soups.getId()) == null);
		assertNull(_folders.getFolder(stews.getId()));
		assertNull(_recipes.loadRecipe(chili.getId()));
	}

	private static Tag tag(String label) throws Exception {
		// Waits until a tag with the label is in the tags model and returns it.
		return until(() -> _tags.getImmutableTagsModel().createLookupByEntityId().values().stream().filter(t -> t.getLabel().equals(label)).findFirst().orElse(null));
	}

	// Tags created and edited in the tag tree's dialogs; a tag in use can't be deleted, an
	// unused one is, with its sub-tags, once the user confirms.
	@Test
	void tagsCreatedEditedAndDeletedInTheTagTree() throws Exception {
		for (String label : List.of("Vegan", "Spicy")) {
			treeMenu(TagsFilterTreeView.class, null, "tagactions.add");
			accept(EditTagDialog.class, d -> TestSupport.nodes(d.getScene().getRoot(), TextField.class).get(0).setText(label));
		}
		Tag vegan = tag("Vegan");
		treeMenu(TagsFilterTreeView.class, tag("Spicy"), "tagactions.edit");
		accept(EditTagDialog.class, d -> {
			TestSupport.nodes(d.getScene().getRoot(), TextField.class).get(0).setText("Hot");
			TagCombo parents = TestSupport.nodes(d.getScene().getRoot(), TagCombo.class).get(0);
			// The parent is picked among the combo's own items by id, which makes Hot a sub-tag of
			// Vegan.
			parents.getSelectionModel().select(parents.getItems().stream().filter(t -> t.getId() == vegan.getId()).findFirst().get());
		});
		Tag hot = tag("Hot");
		assertEquals(vegan.getId(), hot.getParent().getId());

		Recipe chili = newRecipe("Vegan chili", addFolder("Mains", Folder.ROOT_PARENT_ID));
		chili.getRecipeContent().setTagIds(List.of(hot.getId()));
		_recipes.saveRecipe(chili, false);
		// Hot is used by the saved chili, so deleting it opens a window titled with the localized
		// tagactions.cantdelete text instead of a confirmation; its OK button only closes it.
		treeMenu(TagsFilterTreeView.class, hot, "tagactions.del");
		Stage refused = TestSupport.window(Stage.class, w -> R.text("tagactions.cantdelete").equals(w.getTitle()));
		onFx(() -> {
			((Button) ((DialogPane) refused.getScene().getRoot()).lookupButton(ButtonType.OK)).fire();
			return null;
		});
		// With the chili gone, neither tag is in use, so deleting Vegan goes through and takes
		// Hot, its sub-tag, with it.
		_recipes.deleteRecipe(_recipes.loadRecipe(chili.getId()), true);
		treeMenu(TagsFilterTreeView.class, tag("Vegan"), "tagactions.del");
		accept(ConfirmDialog.class, d -> { });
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
			// The browser's search is filtered on Cakes.
			search.setFolderId(cakes.getId());
			return null;
		});

		// Deleting an unrelated folder leaves the filter on Cakes.
		_folders.deleteFolder(jams.getId());
		assertEquals(cakes.getId(), (int) TestSupport.onFx(search::getFolderId));

		_folders.deleteFolder(cakes.getId());
		// -1 is the folder id the filter falls back to; the current result then holds Rye from
		// another folder, so the search is no longer filtered.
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
			// Clears the folder filter so that the Scones recipe is listed in the new window's
			// views.
			AppComponents.getRecipeSearchModel().setFolderId(-1);
			Stage window = new Stage();
			// A separate 800×600 window holding a new RecipeListViewsContainer on the browser's
			// shared state.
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
		// At the zoom the state starts with, each grid cell is 160 high; once the zoom is set to
		// 100 percent, each cell is 320 high.
		until(() -> cellsHigh(grid, 160));
		TestSupport.onFx(() -> {
			state.zoomGridModePercentProperty().set(100);
			return null;
		});
		until(() -> cellsHigh(grid, 320));
		// The window is closed and list mode is restored on the shared state, which later tests
		// still use.
		TestSupport.onFx(() -> {
			stage.close();
			state.setGridMode(false);
			return null;
		});
	}

	private static boolean cellsHigh(Parent grid, double height) throws Exception {
		// False on an empty grid, so that allMatch over no cells cannot pass before any cell
		// exists.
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
		// Waits until the current result holds all three recipes; the viewer then steps through
		// them in the result's order, not the order they were saved in.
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
		// The source label shows the link's host in brackets.
		assertEquals("[localhost]", source.getText());
		onFx(() -> {
			TestSupport.nodes(source, Hyperlink.class).get(0).fire();
			return null;
		});
		// poll gives null after 10 seconds, which fails the comparison when no launch happened.
		assertEquals("http://localhost/focaccia.html", _browserLaunches.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void recipeAndItsLinkedRecipeOpenInTheirOwnWindows() throws Exception {
		Folder pizzas = addFolder("Pizzas", Folder.ROOT_PARENT_ID);
		Recipe dough = newRecipe("Pizza dough", pizzas);
		_recipes.saveRecipe(dough, false);
		Recipe margherita = newRecipe("Margherita", pizzas);
		RecipeParagraph line = new RecipeParagraph("1 pizza dough");
		// The ingredient line is linked to the dough by entity id and is shown as a hyperlink
		// carrying the line's text.
		line.setLnkRcp(dough.getEntityId());
		margherita.getRecipeContent().getIngredientList().add(line);
		_recipes.saveRecipe(margherita, false);
		BrowserRecipeViewPager viewer = select(margherita);

		// the viewer's menu item, then the ingredient line linked to the dough
		onFx(() -> {
			// The open-in-window menu item opens the Margherita window, and the linked line opens
			// the dough's window.
			TestSupport.nodes(viewer, CDRMenuButton.class).get(0).getDropDownMenu().getItems().stream()
					.filter(item -> R.text("rcpactions.openinwin").equals(item.getText())).findFirst().get().fire();
			TestSupport.nodes(viewer, Hyperlink.class).stream().filter(link -> link.getText().equals("1 pizza dough")).findFirst().get().fire();
			return null;
		});
		// Each window is found by its title and closed once its page shows that recipe.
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
