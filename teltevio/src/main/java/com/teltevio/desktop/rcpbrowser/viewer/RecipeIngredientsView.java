/*
 * Shows a recipe's ingredient list as a vertical stack of lines, each of which is a header label,
 * a hyperlink that opens a linked recipe, or a toggle button for a plain ingredient. In grocery
 * mode the toggles show an add icon: selecting one appends its text to the grocery list through
 * the controller, and deselecting removes lines with that text. When the grocery list content
 * changes, synchCheckboxStates sets each toggle to match whether its text is in the list, with the
 * line's listener blocked so nothing is written back. setGroceryListEditorController must be
 * called before grocery mode is turned on, because the sync then reads the controller's editor.
 */
package com.teltevio.desktop.rcpbrowser.viewer;

import com.teltevio.commons.items.IngredientList;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.grocery.GroceryListEditorController;
import com.teltevio.desktop.utils.BlockableChangeListener;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

class RecipeIngredientsView extends VBox {

  private enum LineType {
    Header,
    LinkedRecipe,
    Ingredient
  }

  /**
   * Lines in display order, with group children flattened right after their header. The same
   * objects are the VBox children.
   */
  private ArrayList<IngredientLine> _lines = new ArrayList<>();
  private GroceryListEditorController _groceryListEditorController;

  /**
   * Width reserved for the add-to-grocery icon, scaled through UIUtils.SP.
   */
  private static final double ICON_WIDTH = UIUtils.SP(28);

  /**
   * Mode that newly built lines start in, so a reload keeps the current mode.
   */
  private boolean _groceryModeActivated = false;

  RecipeIngredientsView() {
    getStyleClass().add("rcpIngredPane");
    setFillWidth(true);
    setMaxWidth(Double.MAX_VALUE);
  }

  double getAddToGroceryListIconWidth() {
    return ICON_WIDTH;
  }

  void activateGroceryListMode(boolean activate) {
    _groceryModeActivated = activate;

    for (IngredientLine line : _lines) {
      line.activateGroceryMode(activate);
    }
    // Toggling the mode also refreshes the check states: off clears every toggle, and on checks
    // those whose text is already in the grocery list.
    synchCheckboxStates();
  }

  /**
   * Used for the slide animation. Only ingredient lines move; the others return early.
   */
  void translateLines(double currentX, double percentProgress) {
    for (IngredientLine line : _lines) {
      line.translateTextAndIcon(currentX, percentProgress);
    }
  }

  private void synchCheckboxStates() {
    if (_groceryModeActivated) {
      Set<String> listContent = _groceryListEditorController.getGroceryListEditor().getGroceryListContent();
      for (IngredientLine line:_lines) {
        // Matching is by exact line text, so two ingredient lines with the same text are checked
        // or unchecked together.
        boolean checked = listContent.contains(line.getLineText());
        line.synchCheckedState(checked);
      }
    }
    else {
      for (IngredientLine line:_lines) line.synchCheckedState(false);
    }
  }

  void loadIngredients(Recipe recipe) {
    IngredientList ingreds = recipe.getRecipeContent().getIngredientList();

    // Previous lines are dropped before rebuilding, so loading a second recipe does not accumulate
    // lines.
    _lines.clear();

    for (RecipeParagraph block:ingreds) {
      IngredientLine line = new IngredientLine(block, false, _groceryModeActivated);
      _lines.add(line);

      // A group block gives a header line followed by one indented line per child. For example, a
      // group with two children yields three entries in _lines.
      if (RecipeParagraph.isGroup(block)) {
        for (RecipeParagraph ing:block.getChildLines()) {
          IngredientLine childIng = new IngredientLine(ing, true, _groceryModeActivated);
          _lines.add(childIng);
        }
      }
    }
    // Replaces all children at once, keeping the child order equal to _lines.
    getChildren().setAll(_lines);
    // New toggles start unselected, so they must be checked against the current grocery list.
    synchCheckboxStates();
  }

  void setGroceryListEditorController(GroceryListEditorController groceryListEditorController) {
    _groceryListEditorController = groceryListEditorController;
    // Edits made in the grocery list editor flow back here and update the toggles.
    _groceryListEditorController.getGroceryListEditor().setGroceryListContentChangedListener(this::synchCheckboxStates);
  }

  private class IngredientLine extends StackPane {

    private final Labeled _lineControl;
    private final LineType _lineType;
    private final boolean _isInGroup;
    private Text _addIcon;

    boolean _groceryModeActivated = false;
    private UUID _linkedRecipe;

    /**
     * Reacts only to user toggles. synchCheckedState blocks it so that programmatic updates do not
     * append or remove grocery lines.
     */
    private BlockableChangeListener<Boolean> _checkedListener = new BlockableChangeListener<Boolean>() {
      @Override
      public void onChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean selected) {
        // With no controller set, toggling only changes the button's own state.
        if (_groceryListEditorController == null) return;

        if (selected) {
          _groceryListEditorController.appendNewLine(getLineText());
        }
        else {
          _groceryListEditorController.removeLinesWithText(getLineText());
        }
      }
    };

    IngredientLine(RecipeParagraph block, boolean isInGroup, boolean initInGroceryMode) {
      getStyleClass().addAll("ingredLinePane");
      _groceryModeActivated = initInGroceryMode;
      _isInGroup = isInGroup;
      _linkedRecipe = null;

      // A linked recipe takes precedence, so a group that also links a recipe becomes a hyperlink,
      // not a header.
      if (block.getLnkRcp() != null) _lineType = LineType.LinkedRecipe;
      else if (RecipeParagraph.isGroup(block)) _lineType = LineType.Header;
      else _lineType = LineType.Ingredient;

      // Each branch assigns the final _lineControl exactly once. default covers Ingredient, the
      // only other value.
      switch (_lineType) {
        case Header: {
          _lineControl = new Label();
          _lineControl.getStyleClass().addAll("button", "ingRegularLine", "ingGroupHead");
          _lineControl.setContentDisplay(ContentDisplay.TEXT_ONLY);
        }
        break;

        case LinkedRecipe: {
          _linkedRecipe = block.getLnkRcp();
          Hyperlink link = new Hyperlink();
          link.getStyleClass().addAll("ingRegularLine");
          link.setOnAction(this::onRecipeLinkClicked);
          _lineControl = link;
        }
        break;

        default: {
          // _addIcon is created only for ingredient lines and stays null for the others. This is
          // why every method touching it first returns for non-ingredient types.
          _addIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.PLAYLIST_PLUS, "24px");
          _addIcon.getStyleClass().addAll("ingredAddBgIcon");
          ToggleButton toggleButton = new ToggleButton();
          toggleButton.setGraphic(_addIcon);
          toggleButton.getStyleClass().addAll("button", "ingRegularLine");
          toggleButton.selectedProperty().addListener(_checkedListener);
          _lineControl = toggleButton;
        }
        break;
      }

      if (_isInGroup) {
        _lineControl.getStyleClass().add("ingInGroup");
      }

      // This text is also the key used to match the line against grocery list content.
      _lineControl.setText(block.getText());
      _lineControl.setWrapText(true);
      _lineControl.setMaxWidth(Double.MAX_VALUE);
      _lineControl.setAlignment(Pos.CENTER_LEFT);

      updateState();
      getChildren().add(_lineControl);
    }

    private void onRecipeLinkClicked(ActionEvent actionEvent) {
      JfxAppComponents.getRecipeBrowserController().openRecipeInWindow(_linkedRecipe);
    }

    private void updateState() {
      // do nothing if this line is not an ingredient
      if (_lineType != LineType.Ingredient) return;

      // Clears any offset left by translateTextAndIcon so the line starts from its resting
      // position.
      _lineControl.setTranslateX(0);
      _lineControl.setContentDisplay(_groceryModeActivated ? ContentDisplay.LEFT : ContentDisplay.TEXT_ONLY);

      _addIcon.setVisible(_groceryModeActivated);
      // Opacity is set together with visibility because translateTextAndIcon later fades the icon
      // through opacity alone.
      _addIcon.setOpacity(_groceryModeActivated ? 1 : 0);

      if (_groceryModeActivated) {
        // Lines inside a group have their icon pulled left by one em.
        if (_isInGroup) _addIcon.setTranslateX(UIUtils.SP(UIUtils.ONE_EM_IN_PX) *-1);
      }
    }

    void synchCheckedState(boolean checked) {
      if (_lineType != LineType.Ingredient) return;

      // The cast below holds because ingredient lines always get a ToggleButton.
      _checkedListener.setBlock(true);
      ((ToggleButton)_lineControl).setSelected(checked);
      _checkedListener.setBlock(false);
    }

    String getLineText() {
      return _lineControl.getText();
    }

    void activateGroceryMode(boolean activate) {
      _groceryModeActivated = activate;
      updateState();
    }

    /**
     * The button moves by currentX while its icon moves by -currentX, so the icon stays in place
     * as the text slides. For example, currentX 12 and percentProgress 0.5 shift the text 12
     * right, leave the icon's net position unchanged, and make it half opaque. percentProgress is
     * used directly as opacity, so 0 to 1 is expected.
     */
    void translateTextAndIcon(double currentX, double percentProgress) {
      if (_lineType != LineType.Ingredient) return;

      _lineControl.setTranslateX(currentX);
      if (_isInGroup) {
        _addIcon.setTranslateX(currentX * -1);
      }
      else {
        _addIcon.setTranslateX(currentX * -1);
      }
      _addIcon.setOpacity(percentProgress);
    }
  }
}
