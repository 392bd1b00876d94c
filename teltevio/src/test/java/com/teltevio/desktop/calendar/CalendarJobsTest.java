/*
 * Exercises the calendar and meal-menu managers and the calendar screens of a program launched
 * once for the whole class. Each test starts on a freshly opened collection holding three saved
 * recipes. Manager calls are asynchronous, so TestSupport.await blocks on their callbacks. The
 * data tests add MealRecipe rows, then reload a CalendarContent over an eight-day DateRange and
 * check recipe order, courses, notes and counts. The screen tests drive JavaFX nodes on the FX
 * thread through onFx, and poll with until because results appear after an asynchronous load.
 */
package com.teltevio.desktop.calendar;

import static com.teltevio.desktop.TestSupport.await;
import static com.teltevio.desktop.TestSupport.onFx;
import static com.teltevio.desktop.TestSupport.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.clientcore.calendar.DateRange;
import com.teltevio.clientcore.calendar.ICalendarManager;
import com.teltevio.clientcore.calendar.IMealMenuManager;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.commons.items.CalendarNote;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealMenu;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.commons.items.MealService;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.calendar.views.AddToCalendarDialog;
import com.teltevio.desktop.calendar.views.CalendarModuleView;
import com.teltevio.desktop.calendar.views.MealPopOver;
import com.teltevio.desktop.calendar.views.MealRecipeCell;
import com.teltevio.desktop.calendar.views.MealServiceSelectionPopOver;
import com.teltevio.desktop.calendar.views.RecipeSelectorForCalendarDialog;
import com.teltevio.desktop.rcpbrowser.viewer.WindowRecipeView;

import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The calendar jobs, through the calendar and menu managers the program wires, on the program
 * started by MainApp.main; a recipe added through the browser's add-to-calendar dialog, and a recipe
 * picked for a meal and the planned recipes viewed in the main window's calendar module.
 */
class CalendarJobsTest {

	/**
	 * A fixed day keeps the data tests independent of the clock; every date in them is an offset
	 * from it.
	 */
	private static final LocalDate DAY = LocalDate.of(2024, 3, 4);

	/**
	 * Static, so one temporary directory serves the whole class and holds the config and every
	 * collection opened.
	 */
	@TempDir
	static Path _home;

	/**
	 * Static because JUnit builds a new instance per test, so this count of collections opened has
	 * to outlive each one.
	 */
	private static int _collections;

	/**
	 * Reassigned in openCollection after each collection is opened, so it is never carried over
	 * from a previous test.
	 */
	private ICalendarManager _calendar;
	private Recipe _soup;
	private Recipe _stew;
	private Recipe _pie;

	/**
	 * Runs once. The program starts on a collection named "collection", and each test then opens
	 * its own.
	 */
	@BeforeAll
	static void startProgram() throws Exception {
		TestSupport.startConfig(_home);
		TestSupport.launchProgram("-collectiondir", TestSupport.newCollectionDir(_home.resolve("collection")));
	}

	@BeforeEach
	void openCollection() throws Exception {
		// The pre-increment makes the first test open "collection1", so no test reuses the launch
		// collection or an earlier test's one.
		TestSupport.openNewCollection(_home.toFile(), "collection" + ++_collections);
		_calendar = AppComponents.getCalendarManager();
		_soup = save("Leek soup");
		_stew = save("Beef stew");
		_pie = save("Apple pie");
	}

	/**
	 * The same object is returned after saving, and forList later looks it up by getId().
	 */
	private static Recipe save(String title) throws Exception {
		Recipe recipe = new Recipe();
		recipe.setTitle(title);
		recipe.setCreationDate(new Date());
		recipe.setModificationDate(new Date());
		AppComponents.getRecipeManager().saveRecipe(recipe, false);
		return recipe;
	}

	private static RecipeForList forList(Recipe recipe) {
		return AppComponents.getRecipeManager().getRecipeForList(recipe.getId());
	}

	/**
	 * Integer.MAX_VALUE is passed as the position. The first test expects recipes of one course in
	 * the order they were added, with the stew before the pie.
	 */
	private MealRecipe add(Recipe recipe, LocalDate day, Meal meal, MealService service) throws Exception {
		MealRecipe mr = new MealRecipe(forList(recipe), day, meal, service, Integer.MAX_VALUE);
		return TestSupport.<MealRecipe>await(cb -> _calendar.addMealRecipe(mr, cb));
	}

	private CalendarContent load(LocalDate selected) throws Exception {
		// The range runs from the day before the selected day to six days after it, eight days in
		// all. For load(DAY) that is 3 to 10 March 2024, so DAY.plusDays(9) falls outside it.
		return await(cb -> _calendar.loadCalendarContent(new DateRange(selected, selected.minusDays(1), selected.plusDays(6)), cb));
	}

	private static List<String> titles(List<MealRecipe> recipes) {
		return recipes.stream().map(MealRecipe::getRecipeTitle).collect(Collectors.toList());
	}

	@Test
	void recipesAddedOverSeveralDaysAreLoadedPerRange() throws Exception {
		add(_stew, DAY, Meal.DINNER, MealService.MAIN_COURSE);
		add(_soup, DAY, Meal.DINNER, MealService.SOUPS);
		add(_pie, DAY, Meal.DINNER, MealService.MAIN_COURSE);
		add(_pie, DAY.plusDays(2), Meal.SUPPER, MealService.DESSERTS);
		add(_soup, DAY.plusDays(9), Meal.BREAKFAST, MealService.UNSPECIFIED);

		// Four recipes are in range, because the breakfast on DAY+9 is outside the eight days.
		CalendarContent content = load(DAY);
		CalendarContent.MealContent dinner = content.getMealContent(DAY, Meal.DINNER);
		// The soup comes first although it was added second, because its SOUPS course comes before
		// MAIN_COURSE in the meal.
		assertEquals(List.of("Leek soup", "Beef stew", "Apple pie"), titles(dinner.getMealRecipes()));
		assertEquals(List.of(MealService.SOUPS, MealService.MAIN_COURSE),
				dinner.getMealServiceContents().stream().map(CalendarContent.MealServiceContent::getMealService).collect(Collectors.toList()));
		assertEquals(List.of("Apple pie"), titles(content.getMealContent(DAY.plusDays(2), Meal.SUPPER).getMealRecipes()));
		assertEquals(4, content.getRecipeCount());
		// The next recipe after the dinner's last one is the pie on DAY+2's supper, so stepping
		// crosses meals and days.
		assertEquals("Apple pie", content.getNextRecipeOf(dinner.getMealRecipes().get(2)).getRecipeTitle());
		assertTrue(content.getDayContent(DAY.plusDays(1)).isEmpty());

		// This range covers DAY+7 to DAY+14, which holds only the breakfast on DAY+9.
		CalendarContent later = load(DAY.plusDays(8));
		assertEquals(List.of("Leek soup"), titles(later.getMealContent(DAY.plusDays(9), Meal.BREAKFAST).getMealRecipes()));
		assertEquals(1, later.getRecipeCount());
	}

	@Test
	void recipesCoursesAndNotesAreMoved() throws Exception {
		// All three recipes start in one course, in the order soup, stew, pie.
		add(_soup, DAY, Meal.DINNER, MealService.MAIN_COURSE);
		add(_stew, DAY, Meal.DINNER, MealService.MAIN_COURSE);
		MealRecipe pie = add(_pie, DAY, Meal.DINNER, MealService.MAIN_COURSE);
		// dropped first in its course, then dropped on the next day's supper
		await(cb -> _calendar.updateMealRecipe(pie.getEntityId(), 0, DAY, Meal.DINNER, MealService.MAIN_COURSE, cb));
		// Index 0 put the pie ahead of the two recipes added before it.
		assertEquals(List.of("Apple pie", "Leek soup", "Beef stew"), titles(load(DAY).getMealContent(DAY, Meal.DINNER).getMealRecipes()));
		// This overload takes no position or course and moves the pie alone to the next day's
		// supper.
		await(cb -> _calendar.updateMealRecipe(pie.getEntityId(), DAY.plusDays(1), Meal.SUPPER, cb));
		// the course goes to supper too, after the pie; then it becomes desserts
		await(cb -> _calendar.moveMealService(MealService.MAIN_COURSE, DAY, Meal.DINNER, DAY.plusDays(1), Meal.SUPPER, cb));
		// Only the course is renamed, so the three recipes stay together under DESSERTS.
		await(cb -> _calendar.changeMealService(DAY.plusDays(1), Meal.SUPPER, MealService.MAIN_COURSE, MealService.DESSERTS, cb));
		// The returned note carries the entity id that moveNote needs.
		CalendarNote note = await(cb -> _calendar.saveCalendarNote(DAY, Meal.DINNER, CalendarNote.NoteType.GENERIC_NOTE, "Buy bread", cb));
		await(cb -> _calendar.moveNote(note.getEntityId(), DAY.plusDays(1), Meal.SUPPER, cb));

		CalendarContent content = load(DAY);
		// The note moved too, so nothing at all is left in the dinner.
		assertTrue(content.getMealContent(DAY, Meal.DINNER).isEmpty());
		CalendarContent.MealContent supper = content.getMealContent(DAY.plusDays(1), Meal.SUPPER);
		assertEquals(1, supper.getMealServiceContents().size());
		assertEquals(MealService.DESSERTS, supper.getMealServiceContents().get(0).getMealService());
		assertEquals(List.of("Apple pie", "Leek soup", "Beef stew"), titles(supper.getMealRecipes()));
		assertEquals("Buy bread", supper.getCalendarNote().getNote());
	}

	@Test
	void mealSavedAsMenuIsAddedToAnotherDayThenMealsAreDeleted() throws Exception {
		add(_soup, DAY, Meal.SUPPER, MealService.SOUPS);
		add(_pie, DAY, Meal.SUPPER, MealService.DESSERTS);
		await(cb -> _calendar.saveCalendarNote(DAY, Meal.SUPPER, CalendarNote.NoteType.GUESTS, "Ann\nBob", cb));
		IMealMenuManager menus = AppComponents.getMealMenuManager();
		CalendarContent.MealContent supper = load(DAY).getMealContent(DAY, Meal.SUPPER);
		// The menu is built from the loaded supper, with its two recipes and the guests note.
		await(cb -> menus.addMenu("Sunday supper", supper, cb));

		List<MealMenu> saved = await(menus::getMenus);
		assertEquals(1, saved.size());
		assertEquals("Sunday supper", saved.get(0).getName());
		CalendarContent.MealContent preview = await(cb -> menus.loadMealContentFromMenu(saved.get(0), cb));
		assertEquals(List.of("Leek soup", "Apple pie"), titles(preview.getMealRecipes()));
		await(cb -> _calendar.addMenuToCalendar(saved.get(0), DAY.plusDays(3), Meal.DINNER, cb));
		CalendarContent.MealContent dinner = load(DAY).getMealContent(DAY.plusDays(3), Meal.DINNER);
		assertEquals(List.of("Leek soup", "Apple pie"), titles(dinner.getMealRecipes()));
		// The menu kept its course order, SOUPS first and DESSERTS second.
		assertEquals(MealService.DESSERTS, dinner.getMealServiceContents().get(1).getMealService());

		// the first meal was synced: deleting it leaves its rows in DELETED_ENTITIES
		MyBatis.inSession(() -> {
			// Only rows dated DAY are marked, which are the two supper recipes; the copies on
			// DAY+3 stay unmarked.
			try (PreparedStatement st = MyBatis.getSession().getConnection().prepareStatement("UPDATE MEALS_RECIPES SET SERVER_INSERTED_ON = 1 WHERE DATE_DAY = ?")) {
				st.setObject(1, DAY);
				st.executeUpdate();
			}
			return null;
		});
		await(cb -> _calendar.deleteMeal(DAY, Meal.SUPPER, cb));
		CalendarContent content = load(DAY);
		assertTrue(content.getMealContent(DAY, Meal.SUPPER).isEmpty());
		// The two recipes left are the copies on DAY+3's dinner.
		assertEquals(2, content.getRecipeCount());
		List<String> deleted = MyBatis.inSession(() -> {
			List<String> tables = new ArrayList<>();
			try (ResultSet rs = MyBatis.getSession().getConnection().createStatement().executeQuery("SELECT TABLE_NAME FROM DELETED_ENTITIES")) {
				while (rs.next()) {
					tables.add(rs.getString(1));
				}
			}
			return tables;
		});
		// Exactly two rows are expected, one for each marked meal recipe and none for the supper's
		// note.
		assertEquals(List.of("MEALS_RECIPES", "MEALS_RECIPES"), deleted);

		// This removes the soup, the first recipe of the DAY+3 dinner.
		await(cb -> _calendar.deleteMealRecipe(dinner.getMealRecipes().get(0).getEntityId(), cb));
		// deleteMenu takes a Runnable, so it is adapted to await's callback by calling it with
		// null.
		await(cb -> menus.deleteMenu(saved.get(0).getEntityId(), () -> cb.call(null)));
		assertEquals(List.of("Apple pie"), titles(load(DAY).getMealContent(DAY.plusDays(3), Meal.DINNER).getMealRecipes()));
		assertTrue(TestSupport.<List<MealMenu>>await(menus::getMenus).isEmpty());
	}

	@Test
	void calendarOfAWeekIsRenderedAsHtml() throws Exception {
		add(_soup, DAY, Meal.DINNER, MealService.SOUPS);
		add(_stew, DAY, Meal.DINNER, MealService.MAIN_COURSE);
		add(_pie, DAY.plusDays(2), Meal.SUPPER, MealService.DESSERTS);
		await(cb -> _calendar.saveCalendarNote(DAY, Meal.DINNER, CalendarNote.NoteType.GENERIC_NOTE, "Buy bread\nand wine", cb));
		await(cb -> _calendar.saveCalendarNote(DAY.plusDays(2), Meal.SUPPER, CalendarNote.NoteType.GUESTS, "Ann", cb));
		CalendarContent content = load(DAY);

		// Clipboard access has to run on the JavaFX application thread, so the copy and the read
		// are both done inside onFx.
		String html = TestSupport.onFx(() -> {
			JfxAppComponents.getCalendarPrintManager().copyCalendarToClipboard(content, DAY, DAY.plusDays(6));
			return Clipboard.getSystemClipboard().getHtml();
		});
		for (String expected : List.of(Meal.DINNER.getLabel(), Meal.SUPPER.getLabel(), MealService.SOUPS.getLabel(),
				MealService.MAIN_COURSE.getLabel(), MealService.DESSERTS.getLabel(), "Leek soup", "Beef stew", "Apple pie",
				"Buy bread<br/>and wine", "Ann")) {
			// The note's line break is expected as a <br/> tag.
			assertTrue(html.contains(expected), expected);
		}
		// Splitting on the marker yields one more piece than there are matches. Only DAY and DAY+2
		// have content, so 3 pieces give 2.
		assertEquals(2, html.split("class=\"day\"").length - 1);
		// The first recipe in the range has no predecessor.
		assertNull(content.getPreviousRecipeOf(content.getMealContent(DAY, Meal.DINNER).getMealRecipes().get(0)));
	}

	/** The main window's calendar module, shown, its content loaded. */
	private static CalendarModuleView showCalendar() throws Exception {
		// The module is shown on the FX thread, then polled until it has loaded and is enabled.
		CalendarModuleView view = (CalendarModuleView) JfxAppComponents.getCalendarAppModule().getModulePanel();
		onFx(() -> {
			JfxAppComponents.getMainWindow().showAppModule(JfxAppComponents.getCalendarAppModule());
			return null;
		});
		until(() -> onFx(() -> view.isInitialized() && !view.isDisabled()));
		return view;
	}

	/** Today's cell of the meal in a calendar, whose first column is yesterday. */
	private static Node todaysCell(Parent calendar, Meal meal) throws Exception {
		// Cells are taken in lookup order, one per meal for each day, starting with yesterday's
		// column. With n meals, today's SUPPER is cell n + SUPPER.ordinal().
		return onFx(() -> List.copyOf(calendar.lookupAll(".meal-cell")).get(Meal._values.length + meal.ordinal()));
	}

	/**
	 * The click is synthetic and fired at local point (10, 10). The node must be in a shown
	 * window, or localToScreen returns null.
	 */
	private static void click(Node node) throws Exception {
		onFx(() -> {
			Point2D at = node.localToScreen(10, 10);
			node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 10, 10, at.getX(), at.getY(), MouseButton.PRIMARY, 1,
					false, false, false, false, false, false, false, false, false, false, null));
			return null;
		});
	}

	/**
	 * This yields null while nothing matches, so until keeps polling until the node appears.
	 */
	private static <T extends Node> T node(Parent root, Class<T> type, Predicate<T> accepted) throws Exception {
		return until(() -> onFx(() -> TestSupport.nodes(root, type).stream().filter(accepted).findFirst().orElse(null)));
	}

	/** The browser's "add to calendar", then a meal and a course clicked in its dialog. */
	@Test
	@SuppressWarnings("unchecked")
	void recipeAddedFromTheBrowserGoesToTheMealAndCourseClickedInItsDialog() throws Exception {
		// The dialog opens on the current date, so the expected day comes from the clock.
		LocalDate today = LocalDate.now();
		// Queued with runLater so the dialog opens on the FX thread while this thread waits for
		// the window.
		Platform.runLater(() -> JfxAppComponents.getRecipeBrowserController().addRecipeToCalendar(_pie.getId()));
		AddToCalendarDialog dialog = TestSupport.window(AddToCalendarDialog.class, d -> true);
		Parent root = dialog.getScene().getRoot();
		// The content pane stays disabled until the dialog's calendar has loaded.
		until(() -> onFx(() -> !root.lookup(".contentPaneNoPad").isDisabled()));
		click(todaysCell(root, Meal.SUPPER));
		MealServiceSelectionPopOver services = TestSupport.window(MealServiceSelectionPopOver.class, p -> true);
		onFx(() -> {
			// nodes returns a raw ListView, hence the unchecked suppression.
			ListView<MealService> list = TestSupport.nodes((Parent) services.getContentNode(), ListView.class).get(0);
			list.getSelectionModel().select(MealService.DESSERTS);
			// the menu closes on the mouse's release, and the course chosen is taken
			list.fireEvent(new MouseEvent(MouseEvent.MOUSE_RELEASED, 10, 10, 10, 10, MouseButton.PRIMARY, 1,
					false, false, false, false, false, false, false, false, false, false, null));
			return null;
		});
		// The add is asynchronous, so the calendar is reloaded until the supper holds a recipe.
		List<MealRecipe> supper = until(() -> {
			List<MealRecipe> recipes = load(today).getMealContent(today, Meal.SUPPER).getMealRecipes();
			return recipes.isEmpty() ? null : recipes;
		});
		assertEquals(List.of("Apple pie"), titles(supper));
		assertEquals(MealService.DESSERTS, supper.get(0).getMealService());
		onFx(() -> {
			// The dialog is closed so that later lookups of windows don't find it.
			dialog.cancelDialog();
			return null;
		});
	}

	/** A meal clicked in the calendar, its popover's "add a recipe", the recipe picked in the selector. */
	@Test
	@SuppressWarnings("unchecked")
	void recipePickedForAMealOfTheCalendarGoesToItsMainCourse() throws Exception {
		LocalDate today = LocalDate.now();
		CalendarModuleView view = showCalendar();
		click(todaysCell(view, Meal.SUPPER));
		MealPopOver popOver = TestSupport.window(MealPopOver.class, p -> true);
		// The button is matched by its localized text.
		Button addRecipe = node((Parent) popOver.getContentNode(), Button.class, b -> b.getText().equals(R.text("calendar.addrcp")));
		// Fired later on the FX thread, so this thread can go on to wait for the selector window.
		Platform.runLater(addRecipe::fire);
		Parent selector = TestSupport.window(RecipeSelectorForCalendarDialog.class, d -> true).getScene().getRoot();
		// Picks the list whose items are RecipeForList, telling it apart from any other list in
		// the dialog.
		ListView<RecipeForList> recipes = node(selector, ListView.class, list -> list.getItems().stream().anyMatch(RecipeForList.class::isInstance));
		onFx(() -> {
			recipes.getSelectionModel().select(recipes.getItems().stream().filter(r -> r.getTitle().equals("Apple pie")).findFirst().get());
			((Button) selector.lookup(".okbutton")).fire();
			return null;
		});
		// No course was chosen along this path, and the recipe is expected in MAIN_COURSE.
		MealRecipeCell pie = node(view, MealRecipeCell.class, cell -> cell.getText().equals("Apple pie"));
		assertEquals(today, pie.getMealRecipe().getDay());
		assertEquals(Meal.SUPPER, pie.getMealRecipe().getMeal());
		assertEquals(MealService.MAIN_COURSE, pie.getMealRecipe().getMealService());
	}

	/** A collection that fails to open leaves the calendar module disabled. */
	@Test
	void calendarStaysDisabledWhileNoCollectionIsOpen() throws Exception {
		CalendarModuleView view = showCalendar();
		// showCalendar has already waited for the module to be enabled, so the disabled state seen
		// afterwards comes from the failed open.
		assertThrows(IllegalStateException.class, () -> TestSupport.openCollection(_home.resolve("missing").toString()));
		assertTrue(onFx(view::isDisable));
	}

	/** A planned recipe clicked, then a meal's "open all". */
	@Test
	void plannedRecipesAreViewedBesideTheCalendarAndAMealOpensInWindows() throws Exception {
		LocalDate today = LocalDate.now();
		CalendarModuleView view = showCalendar();
		// The controller is called on the FX thread, as a screen action would be.
		ICalendarController controller = view.getCalendarView().getCalendarController();
		onFx(() -> {
			controller.addRecipeToCalendar(today, Meal.DINNER, MealService.SOUPS, forList(_soup));
			controller.addRecipeToCalendar(today, Meal.DINNER, MealService.MAIN_COURSE, forList(_stew));
			return null;
		});

		// a recipe clicked in the calendar shows in the side viewer, its nav pane steps to the next one
		node(view, MealRecipeCell.class, cell -> cell.getText().equals("Beef stew"));
		// The wait for the stew's cell, just above, makes sure both recipes are shown before the
		// soup is clicked, so the soup has a next recipe to step to.
		MealRecipeCell soup = node(view, MealRecipeCell.class, cell -> cell.getText().equals("Leek soup"));
		onFx(() -> {
			soup.fire();
			return null;
		});
		// The viewer loads asynchronously, so its title label is polled.
		until(() -> onFx(() -> ((Label) view.getRecipeViewer().lookup(".rcpPageTitle")).getText().equals("Leek soup")));
		onFx(() -> {
			((Button) view.getRecipeViewer().getCalendarRecipeNavPane().getChildren().get(2)).fire();
			return null;
		});
		until(() -> onFx(() -> ((Label) view.getRecipeViewer().lookup(".rcpPageTitle")).getText().equals("Beef stew")));

		// a click on the meal opens its popover, whose "open all" opens one window a recipe
		click(todaysCell(view, Meal.DINNER));
		// The meal popover is waited for as a window of its own.
		MealPopOver popOver = TestSupport.window(MealPopOver.class, p -> true);
		Hyperlink openAll = node((Parent) popOver.getContentNode(), Hyperlink.class, link -> link.getText().equals(R.text("mealpopover.openall")));
		onFx(() -> {
			openAll.fire();
			return null;
		});
		for (String title : List.of("Leek soup", "Beef stew")) {
			// Each recipe window is found by its title and closed, leaving no windows behind.
			WindowRecipeView window = TestSupport.window(WindowRecipeView.class, w -> w.getTitle().equals(title));
			onFx(() -> {
				window.close();
				return null;
			});
		}
	}
}
