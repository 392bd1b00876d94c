package com.teltevio.desktop.grocery;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ToggleButton;

/**
 * The toolbar of the grocery list editor.
 */
public class GroceryListEditorToolbar extends CDRToolbar {

  private final Button _deleteButton;
  /**
   * Stays null, like _mailButton and _editModeToggleButton, when the toolbar is built with toggle
   * mode disabled.
   */
  private Button _printButton;
  private Button _mailButton;
  private ToggleButton _editModeToggleButton;

  /**
   * Constructor
   *
   * @param toggleModeEnabled When true, the 'Toggle edit mode', email and print buttons will be visible.
   *                          When false, the toolbar starts in edit mode without these buttons.
   */
  public GroceryListEditorToolbar(boolean toggleModeEnabled) {

    getStyleClass().add("recipeToolbar");
    setPadding(new Insets(UIUtils.SP(7), UIUtils.DEFAULT_PADDING, UIUtils.SP(6), UIUtils.DEFAULT_PADDING));

    // Runs before addSpacer, so any mode buttons are added in front of the spacer and the delete
    // button comes after it.
    if (toggleModeEnabled) {
      toggleToTodoMode();
    } else {
      // No mode buttons exist yet at this point, so this call changes nothing.
      toggleToEditMode();
    }

    addSpacer();

    // add delete button
    _deleteButton = new Button();
    _deleteButton.getStyleClass().addAll("materialImgButton");
    _deleteButton.setMaxHeight(Double.MAX_VALUE);
    _deleteButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    _deleteButton.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.DELETE, "24px"));
    getChildren().add(_deleteButton);

    // -- wire events
    _deleteButton.setOnAction(event ->
        AppComponents.getGroceryListManager().clearGroceryList());

  }

  /**
   * Hides rather than removes the buttons; the null check on _mailButton stands for _printButton
   * too, since both are created together.
   */
  private void toggleToEditMode() {
    if (_mailButton != null) {
      _mailButton.setVisible(false);
      _printButton.setVisible(false);
    }
  }

  /**
   * Returns null when the toolbar was built with toggleModeEnabled false.
   */
  public ToggleButton getEditModeToggleButton() {
    return _editModeToggleButton;
  }

  private void toggleToTodoMode() {
    // Creates the buttons only on the first call; later calls just show email and print again.
    if (_mailButton == null) {

      // add edit mode toggle button
      _editModeToggleButton = new ToggleButton();
      // Replaces the ToggleButton's own style classes so it is styled as a plain "button".
      _editModeToggleButton.getStyleClass().clear();
      _editModeToggleButton.getStyleClass().addAll("button", "materialImgButton");
      _editModeToggleButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      _editModeToggleButton.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.PENCIL, "24px"));

      // add email button
      _mailButton = new Button();
      _mailButton.getStyleClass().add("materialImgButton");
      _mailButton.setMaxHeight(Double.MAX_VALUE);
      _mailButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      _mailButton.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.EMAIL, "24px"));
      _mailButton.setOnAction(event ->
          GroceryListActions.emailGroceryList()
      );

      // add print button
      _printButton = new Button();
      _printButton.getStyleClass().add("materialImgButton");
      _printButton.setMaxHeight(Double.MAX_VALUE);
      _printButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      _printButton.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.PRINTER, "24px"));
      _printButton.setOnAction(event ->
          GroceryListActions.printGroceryList()
      );

      // The order here gives the left-to-right order: toggle, email, print.
      getChildren().addAll(_editModeToggleButton, _mailButton, _printButton);
    }
    _mailButton.setVisible(true);
    _printButton.setVisible(true);
  }

}
