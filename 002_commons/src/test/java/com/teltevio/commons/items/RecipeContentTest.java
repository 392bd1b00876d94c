package com.teltevio.commons.items;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class RecipeContentTest {

	@Test
	void recipeContentJsonRoundTrip() {
		Recipe recipe = new Recipe();
		IngredientsListBuilder ingredients = new IngredientsListBuilder();
		UUID linked = UUID.randomUUID();
		ingredients.appendIngredientLine("Sauce", true, false, null);
		ingredients.appendIngredientLine("salt", false, true, null);
		ingredients.appendIngredientLine("stock", false, true, linked);
		recipe.getRecipeContent().setIngredients(ingredients.getIngredientsList());
		recipe.getRecipeContent().setTimesList(TimesList.withStandardTimeFields("10 min", "1 h", "", ""));
		recipe.getRecipeContent().getNutrition().setNutritionCalories("250");
		recipe.getRecipeContent().setNotes("Serve hot");

		Recipe copy = new Recipe();
		copy.setRecipeContentJson(recipe.getRecipeContentJson());

		RecipeContent content = copy.getRecipeContent();
		RecipeParagraph group = content.getIngredientList().get(0);
		assertTrue(group.isGroup());
		assertEquals("Sauce", group.getText());
		assertEquals(linked, group.getChildLines().get(1).getLnkRcp());
		assertEquals("1 h", content.getTimesList().getStandardTime(TimesList.StandardTimes.COOK_TIME));
		assertEquals("250", content.getNutrition().getNutritionCalories());
		assertEquals("Serve hot", content.getNotes());
		assertEquals(recipe.getRecipeContentJson(), copy.getRecipeContentJson());
	}

	@Test
	void listBuildersGroupLinesAndRejectPictureWithBothIdAndFile() {
		IngredientsListBuilder ingredients = new IngredientsListBuilder();
		ingredients.appendIngredientLine("|Dough", true, false, null);
		ingredients.appendIngredientLine("flour", false, true, null);
		ingredients.appendIngredientLine("", false, true, null);
		ingredients.appendIngredientLine("butter", false, false, null);
		IngredientList list = ingredients.getIngredientsList();
		assertEquals(2, list.size());
		assertEquals("Dough", list.get(0).getText());
		assertEquals(List.of("flour"), list.get(0).getChildLines().stream().map(RecipeParagraph::getText).toList());
		assertFalse(RecipeParagraph.isGroup(list.get(1)));

		InstructionsListBuilder instructions = new InstructionsListBuilder();
		UUID picId = UUID.randomUUID();
		instructions.appendInstructionsParagraph("Knead", false, true, picId, null);
		assertEquals(picId, instructions.getInstructionsList().get(0).getIdPic());
		assertThrows(IllegalStateException.class,
				() -> instructions.appendInstructionsParagraph("Bake", false, false, picId, "/tmp/p.jpg"));
	}

	@Test
	void timeAndNutritionLabelsMapToCodes() {
		assertEquals("Preparation time", TimesList.getTimeLabel("PT"));
		assertEquals("Resting", TimesList.getTimeLabel("Resting"));
		assertNull(TimesList.getTimeLabel(null));
		assertThrows(IllegalArgumentException.class, () -> TimesList.with(List.of(new LabelValuePair())));

		TimesList times = TimesList.withEmptyTimeFields();
		assertNull(times.getStandardTime(TimesList.StandardTimes.PREP_TIME));
		times.setStandardTime(TimesList.StandardTimes.PREP_TIME, "5 min");
		assertEquals("5 min", times.getStandardTime(TimesList.StandardTimes.PREP_TIME));

		LabelValuePair calories = NutritionV2.createNutritionField("Calories", "250");
		assertEquals("[CL]", calories.getLabel());
		assertEquals("Calories", NutritionV2.getNutritionLabel(calories));
		assertEquals("Iron", NutritionV2.createNutritionField("Iron", "2 mg").getLabel());
	}
}
