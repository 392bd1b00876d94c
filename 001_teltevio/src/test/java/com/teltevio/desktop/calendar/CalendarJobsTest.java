package com.teltevio.desktop.calendar;

import static com.teltevio.desktop.TestSupport.await;
import static com.teltevio.desktop.TestSupport.onFx;
import static com.teltevio.desktop.TestSupport.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import com.teltevio.desktop.calendar.views.CalendarModuleView;
import com.teltevio.desktop.calendar.views.MealPopOver;
import com.teltevio.desktop.calendar.views.MealRecipeCell;
import com.teltevio.desktop.rcpbrowser.viewer.WindowRecipeView;

import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.input.Clipboard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs F1-F10 through the calendar and menu managers the program wires, F9 in the main window's calendar module.
 */
class CalendarJobsTest {

	private static final LocalDate DAY = LocalDate.of(2024, 3, 4);

	@TempDir
	static Path _home;

	private ICalendarManager _calendar;
	private Recipe _soup;
	private Recipe _stew;
	private Recipe _pie;

	@BeforeAll
	static void startProgram() throws Exception {
		TestSupport.startProgram(_home);
	}

	@BeforeEach
	void openCollection() throws Exception {
		TestSupport.openNewDatabase();
		_calendar = AppComponents.getCalendarManager();
		_soup = TestSupport.addRecipe("Leek soup");
		_stew = TestSupport.addRecipe("Beef stew");
		_pie = TestSupport.addRecipe("Apple pie");
	}

	private MealRecipe add(Recipe recipe, LocalDate day, Meal meal, MealService service) throws Exception {
		RecipeForList rfl = new RecipeForList();
		rfl.setId(recipe.getId());
		rfl.setTitle(recipe.getTitle());
		MealRecipe mr = new MealRecipe(rfl, day, meal, service, Integer.MAX_VALUE);
		return TestSupport.<MealRecipe>await(cb -> _calendar.addMealRecipe(mr, cb));
	}

	private CalendarContent load(LocalDate selected) throws Exception {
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

		CalendarContent content = load(DAY);
		CalendarContent.MealContent dinner = content.getMealContent(DAY, Meal.DINNER);
		assertEquals(List.of("Leek soup", "Beef stew", "Apple pie"), titles(dinner.getMealRecipes()));
		assertEquals(List.of(MealService.SOUPS, MealService.MAIN_COURSE),
				dinner.getMealServiceContents().stream().map(CalendarContent.MealServiceContent::getMealService).collect(Collectors.toList()));
		assertEquals(List.of("Apple pie"), titles(content.getMealContent(DAY.plusDays(2), Meal.SUPPER).getMealRecipes()));
		assertEquals(4, content.getRecipeCount());
		assertEquals("Apple pie", content.getNextRecipeOf(dinner.getMealRecipes().get(2)).getRecipeTitle());
		assertTrue(content.getDayContent(DAY.plusDays(1)).isEmpty());

		CalendarContent later = load(DAY.plusDays(8));
		assertEquals(List.of("Leek soup"), titles(later.getMealContent(DAY.plusDays(9), Meal.BREAKFAST).getMealRecipes()));
		assertEquals(1, later.getRecipeCount());
	}

	@Test
	void recipesCoursesAndNotesAreMoved() throws Exception {
		add(_soup, DAY, Meal.DINNER, MealService.MAIN_COURSE);
		add(_stew, DAY, Meal.DINNER, MealService.MAIN_COURSE);
		MealRecipe pie = add(_pie, DAY, Meal.DINNER, MealService.MAIN_COURSE);
		// dropped first in its course, then dropped on the next day's supper
		await(cb -> _calendar.updateMealRecipe(pie.getEntityId(), 0, DAY, Meal.DINNER, MealService.MAIN_COURSE, cb));
		assertEquals(List.of("Apple pie", "Leek soup", "Beef stew"), titles(load(DAY).getMealContent(DAY, Meal.DINNER).getMealRecipes()));
		await(cb -> _calendar.updateMealRecipe(pie.getEntityId(), DAY.plusDays(1), Meal.SUPPER, cb));
		// the course goes to supper too, after the pie; then it becomes desserts
		await(cb -> _calendar.moveMealService(MealService.MAIN_COURSE, DAY, Meal.DINNER, DAY.plusDays(1), Meal.SUPPER, cb));
		await(cb -> _calendar.changeMealService(DAY.plusDays(1), Meal.SUPPER, MealService.MAIN_COURSE, MealService.DESSERTS, cb));
		CalendarNote note = await(cb -> _calendar.saveCalendarNote(DAY, Meal.DINNER, CalendarNote.NoteType.GENERIC_NOTE, "Buy bread", cb));
		await(cb -> _calendar.moveNote(note.getEntityId(), DAY.plusDays(1), Meal.SUPPER, cb));

		CalendarContent content = load(DAY);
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
		await(cb -> menus.addMenu("Sunday supper", supper, cb));

		List<MealMenu> saved = await(menus::getMenus);
		assertEquals(1, saved.size());
		assertEquals("Sunday supper", saved.get(0).getName());
		CalendarContent.MealContent preview = await(cb -> menus.loadMealContentFromMenu(saved.get(0), cb));
		assertEquals(List.of("Leek soup", "Apple pie"), titles(preview.getMealRecipes()));
		await(cb -> _calendar.addMenuToCalendar(saved.get(0), DAY.plusDays(3), Meal.DINNER, cb));
		CalendarContent.MealContent dinner = load(DAY).getMealContent(DAY.plusDays(3), Meal.DINNER);
		assertEquals(List.of("Leek soup", "Apple pie"), titles(dinner.getMealRecipes()));
		assertEquals(MealService.DESSERTS, dinner.getMealServiceContents().get(1).getMealService());

		// the first meal was synced: deleting it leaves its rows in DELETED_ENTITIES
		MyBatis.inSession(() -> {
			try (PreparedStatement st = MyBatis.getSession().getConnection().prepareStatement("UPDATE MEALS_RECIPES SET SERVER_INSERTED_ON = 1 WHERE DATE_DAY = ?")) {
				st.setObject(1, DAY);
				st.executeUpdate();
			}
			return null;
		});
		await(cb -> _calendar.deleteMeal(DAY, Meal.SUPPER, cb));
		CalendarContent content = load(DAY);
		assertTrue(content.getMealContent(DAY, Meal.SUPPER).isEmpty());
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
		assertEquals(List.of("MEALS_RECIPES", "MEALS_RECIPES"), deleted);

		await(cb -> _calendar.deleteMealRecipe(dinner.getMealRecipes().get(0).getEntityId(), cb));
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

		String html = TestSupport.onFx(() -> {
			JfxAppComponents.getCalendarPrintManager().copyCalendarToClipboard(content, DAY, DAY.plusDays(6));
			return Clipboard.getSystemClipboard().getHtml();
		});
		for (String expected : List.of(Meal.DINNER.getLabel(), Meal.SUPPER.getLabel(), MealService.SOUPS.getLabel(),
				MealService.MAIN_COURSE.getLabel(), MealService.DESSERTS.getLabel(), "Leek soup", "Beef stew", "Apple pie",
				"Buy bread<br/>and wine", "Ann")) {
			assertTrue(html.contains(expected), expected);
		}
		assertEquals(2, html.split("class=\"day\"").length - 1);
		assertNull(content.getPreviousRecipeOf(content.getMealContent(DAY, Meal.DINNER).getMealRecipes().get(0)));
	}

	@Test
	void plannedRecipesAreViewedBesideTheCalendarAndAMealOpensInWindows() throws Exception {
		// the calendar module of the main window, over an open collection
		TestSupport.initMainApp();
		TestSupport.openNewCollection(_home.toFile(), "collection");
		LocalDate today = LocalDate.now();
		add(TestSupport.addRecipe("Leek soup"), today, Meal.DINNER, MealService.SOUPS);
		add(TestSupport.addRecipe("Beef stew"), today, Meal.DINNER, MealService.MAIN_COURSE);
		CalendarModuleView view = (CalendarModuleView) JfxAppComponents.getCalendarAppModule().getModulePanel();
		onFx(() -> {
			JfxAppComponents.getMainWindow().showAppModule(JfxAppComponents.getCalendarAppModule());
			return null;
		});

		// a recipe clicked in the calendar shows in the side viewer, its nav pane steps to the next one
		MealRecipeCell soup = until(() -> onFx(() -> TestSupport.nodes(view, MealRecipeCell.class).stream()
				.filter(cell -> cell.getText().equals("Leek soup")).findFirst().orElse(null)));
		onFx(() -> {
			soup.fire();
			return null;
		});
		until(() -> onFx(() -> ((Label) view.getRecipeViewer().lookup(".rcpPageTitle")).getText().equals("Leek soup")));
		onFx(() -> {
			((Button) view.getRecipeViewer().getCalendarRecipeNavPane().getChildren().get(2)).fire();
			return null;
		});
		until(() -> onFx(() -> ((Label) view.getRecipeViewer().lookup(".rcpPageTitle")).getText().equals("Beef stew")));

		// the meal's "open all" opens one window a recipe
		ICalendarController controller = view.getCalendarView().getCalendarController();
		onFx(() -> {
			MealPopOver popOver = new MealPopOver(controller.getCalendarState().getCalendarContent().getMealContent(today, Meal.DINNER),
					MealPopOver.Mode.MainMenu, controller);
			TestSupport.nodes((Parent) popOver.getContentNode(), Hyperlink.class).stream()
					.filter(link -> link.getText().equals(R.text("mealpopover.openall"))).findFirst().get().fire();
			return null;
		});
		for (String title : List.of("Leek soup", "Beef stew")) {
			WindowRecipeView window = TestSupport.window(WindowRecipeView.class, w -> w.getTitle().equals(title));
			onFx(() -> {
				window.close();
				return null;
			});
		}
	}
}
