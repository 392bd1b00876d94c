/*
 * Opens a decorated window that hosts a RecipeEditor for a new or existing recipe, and passes the
 * edited recipe to the recipe browser controller on save. The constructor builds the scene and
 * creates the editor. The editor then lays out Save and Cancel buttons in an order that depends on
 * the host OS, and the window can be dragged by its background. Saving runs the editor's onSave
 * first; the window stays open when that returns null or any later step throws.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Recipe;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.IconsV2;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserController;
import com.teltevio.desktop.utils.StyleUtils;
import com.teltevio.desktop.utils.UIUtils;

import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class RecipeEditorWindow extends Stage {

	private StackPane _rootPane;
	private double startDragX = 0;
	private double startDragY = 0;
	private RecipeEditor _recipeEditor;

	public RecipeEditorWindow(Folder preselectedFolder) throws Exception {
		this(null, preselectedFolder);
	}

	public RecipeEditorWindow(Recipe recipe, Folder preselectedFolder) throws Exception {
		super(StageStyle.DECORATED);
		getIcons().add(IconsV2.APP_ICON.getImage());

		if (recipe == null) {
			setTitle(R.text("recipeditordialogv2.newrecipe"));
		} else {
			setTitle(recipe.getTitle());
		}

		// rendre la recette editee
		if (recipe == null) {
			// A null recipe is replaced only after the title has been chosen, so a new recipe
			// still gets the new-recipe title.
			recipe = new Recipe();
		}

		_rootPane = new StackPane();
		_rootPane.setId("editorWindow");
		_rootPane.getStyleClass().addAll("standard-dialog", "decorated-dialog");
		Scene scene = new Scene(_rootPane, Color.TRANSPARENT);
		StyleUtils.styleScene(scene);
		setScene(scene);
		centerOnScreen();
		UIUtils.keepShownBounds(this);

		_recipeEditor = new RecipeEditor(false, recipe, preselectedFolder);

		populateButtonBar();

		// The press handler stores the cursor's offset from the window origin, and the drag
		// handler subtracts it so the window follows the cursor. For example, a press at screen x
		// 500 with window x 300 keeps an offset of 200, and dragging to 600 moves the window to
		// 400.
		_rootPane.setOnMousePressed(me -> {
			startDragX = me.getScreenX() - getX();
			startDragY = me.getScreenY() - getY();
		});
		_rootPane.setOnMouseDragged(me -> {
			setX(me.getScreenX() - startDragX);
			setY(me.getScreenY() - startDragY);
		});

		_rootPane.getChildren().add(_recipeEditor.getEditorView());
	}

	private void populateButtonBar() {
		Button btSave = new Button(R.text("recipeditordialogv2.save"));
		btSave.getStyleClass().addAll("okbutton");

		Button btCancel = new Button(R.text("recipeditordialogv2.cancel"));

		btCancel.setOnAction((ActionEvent ae) -> {
			close();
		});
		btSave.setOnAction((ActionEvent ae) -> {
			saveAndClose();
		});

		// On the "mac" code Cancel is passed before Save; every other OS code gets Save first.
		if (PlatformFactory.getPlatformServices().getOSCode().equals("mac")) {
			_recipeEditor.populateButtonBar(btCancel, btSave);
		} else {
			// Default order: Linux/Windows
			_recipeEditor.populateButtonBar(btSave, btCancel);
		}
	}

	private void saveAndClose() {
		try {
			Recipe recipe = _recipeEditor.onSave();
			// A null result from onSave leaves the window open, with no save and no error message.
			if (recipe != null) {
				RecipeBrowserController controler = JfxAppComponents.getRecipeBrowserController();
				controler.saveRecipe(recipe);
				close();
			}
		} catch (Exception e) {
			// An exception from either onSave or saveRecipe is reported here, and the window stays
			// open.
			ErrorHandler.get().showErrorMessage(R.text("recipeditordialogv2.errsave"), e);
		}
	}

}
