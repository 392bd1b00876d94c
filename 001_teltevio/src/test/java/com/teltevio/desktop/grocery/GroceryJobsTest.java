package com.teltevio.desktop.grocery;

import static com.teltevio.desktop.TestSupport.await;
import static com.teltevio.desktop.TestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.grocery.GroceryListEvents;
import com.teltevio.clientcore.grocery.IGroceryListManager;
import com.teltevio.commons.items.GroceriesCategories;
import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.commons.items.TextBlockList;
import com.teltevio.commons.items.IngredientList;
import com.teltevio.desktop.TestSupport;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs G1-G4 through the grocery list manager the program wires and the grocery list editor.
 */
class GroceryJobsTest {

	private IGroceryListManager _groceries;

	@BeforeEach
	void openCollection() throws Exception {
		TestSupport.openNewDatabase();
		_groceries = AppComponents.getGroceryListManager();
	}

	private List<String> texts() throws Exception {
		List<GroceryListItem> items = await(_groceries::loadGroceryListItems);
		return items.stream().map(GroceryListItem::getItemText).collect(Collectors.toList());
	}

	@Test
	void linesAndCategoriesAreSavedCheckedAndLoadedInOrder() throws Exception {
		GroceryListItem fruit = new GroceryListItem("Fruit", true, 0);
		GroceryListItem apples = new GroceryListItem("- apples", false, 1);
		GroceryListItem pears = new GroceryListItem("pears", false, 2);
		await(cb -> _groceries.saveGroceryListItems(List.of(pears, fruit, apples), cb));
		apples.setChecked(true);
		await(cb -> _groceries.saveGroceryListItems(List.of(apples), cb));

		List<GroceryListItem> items = await(_groceries::loadGroceryListItems);
		assertEquals(List.of("Fruit", "apples", "pears"), items.stream().map(GroceryListItem::getItemText).collect(Collectors.toList()));
		assertTrue(items.get(0).isCategory());
		assertFalse(items.get(1).isCategory());
		assertTrue(items.get(1).isChecked());
		assertFalse(items.get(2).isChecked());
		assertEquals(apples.getEntityId(), items.get(1).getEntityId());
	}

	@Test
	void aLineRemovedInTheEditorStaysRemoved() throws Exception {
		GroceryListItem eggs = new GroceryListItem("eggs", false, 0);
		GroceryListItem milk = new GroceryListItem("milk", false, 1);
		GroceryListItem bread = new GroceryListItem("bread", false, 2);
		await(cb -> _groceries.saveGroceryListItems(List.of(eggs, milk, bread), cb));
		// the editor removes "milk" (handed on with ndx -1) and renumbers the line after it
		milk.setNdx(-1);
		bread.setNdx(1);
		await(cb -> _groceries.saveGroceryListItems(List.of(milk, bread), cb));
		assertEquals(List.of("eggs", "bread"), texts());
	}

	@Test
	void recipeIngredientsAreAddedThenTheListIsCleared() throws Exception {
		IngredientList ingredients = new IngredientList();
		ingredients.add(new RecipeParagraph("2 eggs"));
		ingredients.add(new RecipeParagraph("100 g flour"));
		GroceryListEditorController controller = onFx(() -> new GroceryListEditorController(null));
		Stage stage = onFx(() -> {
			Stage window = new Stage();
			window.setScene(new Scene(controller.getGroceryListEditor(), 400, 400));
			window.show();
			controller.onEditorShown();
			return window;
		});
		Thread.sleep(500);
		onFx(() -> {
			for (RecipeParagraph line : ((TextBlockList) ingredients).getAllAsFlatList()) {
				controller.appendNewLine(line.getText());
			}
			return null;
		});
		// the editor saves on its autosave timer (first run after 2 s)
		Thread.sleep(3000);
		assertEquals(List.of("2 eggs", "100 g flour"), texts());
		// unticking an ingredient removes its line, the last one here
		onFx(() -> {
			controller.removeLinesWithText("100 g flour");
			return null;
		});
		Thread.sleep(1000);
		assertEquals(List.of("2 eggs"), texts());

		CompletableFuture<Object> cleared = new CompletableFuture<>();
		Object listener = new Object() {
			@Subscribe
			public void onCleared(GroceryListEvents.GroceryListClearedEvent event) {
				cleared.complete(event);
			}
		};
		AppComponents.getAppEventBus().register(listener);
		_groceries.clearGroceryList();
		cleared.get(10, TimeUnit.SECONDS);
		AppComponents.getAppEventBus().unregister(listener);
		onFx(() -> {
			controller.onEditorHidden();
			stage.hide();
			return null;
		});
		assertEquals(List.of(), texts());
	}

	@Test
	void categoriesAreEditedAndReloaded() throws Exception {
		GroceriesCategories defaults = await(_groceries::loadCategories);
		assertFalse(defaults.getAsList().isEmpty());
		Boolean saved = await(cb -> _groceries.saveCategories("Dairy\nBakery\n", cb));
		assertTrue(saved);
		GroceriesCategories categories = await(_groceries::loadCategories);
		assertEquals(List.of("Bakery", "Dairy"), categories.getAsList());
		await(cb -> _groceries.saveCategories("Bakery\nDairy\nFish\n", cb));
		assertEquals(List.of("Bakery", "Dairy", "Fish"), TestSupport.<GroceriesCategories>await(_groceries::loadCategories).getAsList());
	}
}
