/*
 * A clickable cell for one recipe of a meal, showing its title and, if the recipe has a main
 * picture, a 50 by 50 thumbnail loaded in the background. Clicking selects the recipe through the
 * controller, and the context menu removes it. The cell follows the controller's selected-recipe
 * property to toggle a "selected" pseudo-class on itself, and it drops that listener once it
 * leaves its scene.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.desktop.R;
import com.teltevio.desktop.calendar.ICalendarController;

import java.io.File;
import java.net.MalformedURLException;

import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.text.TextAlignment;

public class MealRecipeCell extends Button {

	private final MealRecipe _mealRecipe;

	private static final PseudoClass SELECTED_RECIPE_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");

	/**
	 * The comparison is by identity, so the cell is marked only when the selected object is the
	 * very instance it was built with.
	 */
	private ChangeListener<MealRecipe> _recipeSelectionListener = (observable, oldValue, selectedRecipe) -> pseudoClassStateChanged(
			SELECTED_RECIPE_PSEUDO_CLASS, selectedRecipe == getMealRecipe());

	MealRecipeCell(MealRecipe mealRecipe, ICalendarController controller) {

		// Removing the default "button" class keeps standard button styling off, so only
		// meal-recipe-cell rules apply.
		this.getStyleClass().remove("button");
		this.getStyleClass().add("meal-recipe-cell");

		_mealRecipe = mealRecipe;

		ImageView imgView = new ImageView();
		imgView.setFitWidth(50);
		imgView.setFitHeight(50);
		setGraphic(imgView);

		setWrapText(true);
		setMaxWidth(Double.MAX_VALUE);
		setTextAlignment(TextAlignment.LEFT);

		setText(mealRecipe.getRecipeTitle());

		setOnAction(event -> {
			controller.selectRecipe(_mealRecipe);
		});

		// Si la recette a une image, on la charge dans l'imageview.
		if (mealRecipe.getIdMainPicture() != null) {
			String imgDir = AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipeThumbsDir();
			try {
				// The directory string is joined with the picture id and ".jpg" with no separator
				// added, so it must already end with one for the path to be right.
				String imgUrl = new File(imgDir + mealRecipe.getIdMainPicture() + ".jpg").toURI().toURL().toExternalForm();
				// Passing true loads the image in the background, so the cell appears before the
				// thumbnail is ready.
				Image img = new Image(imgUrl, true);
				imgView.setImage(img);
			} catch (MalformedURLException e) {
				Logger.error(e);
			}
		}

		// While the pointer is over this cell, the parent gets the hoverdisabled pseudo-class, and
		// it is cleared on exit.
		setOnMouseEntered(event -> getParent().pseudoClassStateChanged(PseudoClass.getPseudoClass("hoverdisabled"), true));
		setOnMouseExited(event -> getParent().pseudoClassStateChanged(PseudoClass.getPseudoClass("hoverdisabled"), false));

		MenuItem deleteMenu = new MenuItem(R.text("calendar.removercp"));
		deleteMenu.setOnAction(event -> controller.deleteMealRecipe(_mealRecipe));

		ContextMenu contextMenu = new ContextMenu(deleteMenu);

		setContextMenu(contextMenu);

		controller.getCalendarState().selectedRecipeProperty().addListener(_recipeSelectionListener);
		// When the scene becomes null the listener is removed, so the shared state property no
		// longer references this cell.
		sceneProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == null) {
				controller.getCalendarState().selectedRecipeProperty().removeListener(_recipeSelectionListener);
			}
		});
		
	}

	public MealRecipe getMealRecipe() {
		return _mealRecipe;
	}

}
