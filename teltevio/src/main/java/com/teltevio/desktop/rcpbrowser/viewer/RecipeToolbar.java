/*
 * Builds a recipe's toolbar from a provider that decides which controls exist. From left to right
 * it holds an edit button that is always present, optional add-to-calendar and grocery-list
 * buttons, a more-actions menu when extra items are given, a spacer, and an optional navigation
 * pane pushed to the right edge. The edit, calendar and more-actions buttons bind their opacity to
 * one shared property so they fade together. The grocery toggle and the menu button follow the
 * edit button's disabled state.
 */
package com.teltevio.desktop.rcpbrowser.viewer;

import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRImageButton;
import com.teltevio.desktop.controls.CDRMenuButton;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.controls.NavigationPane;
import com.teltevio.desktop.controls.QHBox;
import com.teltevio.desktop.utils.ActionUtils;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Insets;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;

import org.controlsfx.control.action.Action;

public class RecipeToolbar extends CDRToolbar {
  private NavigationPane _navigationPane;
  private final CDRImageButton _editButton;
  private CDRMenuButton _moreActionsButton;
  private ToggleButton _showGroceryListButton;
  private CDRImageButton _addToCalendarButton;
  /**
   * Starts fully opaque. Setting it changes every bound button at once.
   */
  private SimpleDoubleProperty _buttonsOpacity = new SimpleDoubleProperty(1);

  /**
   * Supplies the toolbar's contents. getOtherActions may return null or an empty list to omit the
   * menu, and getNavigationPane may return null to omit navigation.
   */
  public interface RecipeToolbarActionProvider {
    boolean showAddToCalendarAction();
    boolean showAddToGroceryAction();
    Action getEditAction();
    Action getAddToCalendarAction();
    List<MenuItem> getOtherActions();
    NavigationPane getNavigationPane();
  }

  public RecipeToolbar(RecipeToolbarActionProvider actionProvider) {
    getStyleClass().add("recipeToolbar");

    ArrayList<Node> toolbarItems = new ArrayList<>(10);

    // *****************************************
    // Add a matching padding to the left and right side of the toolbar
    // *****************************************
    final double sidePadding = UIUtils.SP(20);
    // Uses the same left and right padding so the content sits symmetrically.
    this.setPadding(new Insets(UIUtils.SP(7), sidePadding, UIUtils.SP(6), sidePadding));

    // *****************************************
    // Get navigation if available and hide it until it has a value set.
    // *****************************************
    _navigationPane = actionProvider.getNavigationPane();
    if (_navigationPane != null) _navigationPane.setVisible(false);


    // *****************************************
    // Create the various buttons
    // *****************************************
    Action editAction = actionProvider.getEditAction();
    // The edit button is always created, and its disabled state drives the grocery and
    // more-actions buttons.
    _editButton = ActionUtils.createImageButton(editAction);
    _editButton.opacityProperty().bind(buttonsOpacityProperty());
    toolbarItems.add(_editButton);

    if (actionProvider.showAddToCalendarAction()) {
      Action addToCalendarAction = actionProvider.getAddToCalendarAction();
      _addToCalendarButton = ActionUtils.createImageButton(addToCalendarAction);
      _addToCalendarButton.opacityProperty().bind(buttonsOpacityProperty());
      toolbarItems.add(_addToCalendarButton);
    }

    if (actionProvider.showAddToGroceryAction()) {
      _showGroceryListButton = new ToggleButton();
      // Default style classes are replaced so the toggle is styled like the material image
      // buttons.
      _showGroceryListButton.getStyleClass().clear();
      _showGroceryListButton.getStyleClass().addAll("button", "materialImgButton");
      _showGroceryListButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      _showGroceryListButton.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CART_PLUS, "24px"));
      // Disabled whenever the edit button is disabled.
      _showGroceryListButton.disableProperty().bind(_editButton.disabledProperty());
      _showGroceryListButton.setTooltip(new Tooltip(R.text("rcpactions.showgrocerylist")));
      toolbarItems.add(_showGroceryListButton);
    }

    List<MenuItem> otherActions = actionProvider.getOtherActions();
    // Null and empty lists both skip the menu button.
    if (otherActions != null && otherActions.size() > 0) {
      _moreActionsButton = new CDRMenuButton();
      // The drop-down menu opens upward.
      _moreActionsButton.setPosition(Side.TOP);
      _moreActionsButton.getStyleClass().addAll("materialImgButton");
      _moreActionsButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      _moreActionsButton.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.DOTS_VERTICAL, "24px"));
      _moreActionsButton.opacityProperty().bind(buttonsOpacityProperty());
      _moreActionsButton.disableProperty().bind(_editButton.disabledProperty());

      _moreActionsButton.getDropDownMenu().getItems().setAll(otherActions);
      toolbarItems.add(_moreActionsButton);
    }

    // *****************************************
    // Add a spacer eating all space to ensure that the navigation buttons pane are displayed
    // at the right side of the screen
    // *****************************************
    Node spacer = QHBox.createHBoxSpacer();

    // The spacer takes all free width, so whatever follows it sits at the right edge.
    toolbarItems.add(spacer);

    // ***
    // Finally map the navigation pane if it is activated
    // ***
    if (_navigationPane != null) {
      toolbarItems.add(_navigationPane);
    }

    // The order of toolbarItems is the left-to-right order on screen.
    getChildren().addAll(toolbarItems);

  }

  public SimpleDoubleProperty buttonsOpacityProperty() {
    return _buttonsOpacity;
  }

  /**
   * Returns null when the provider said not to show the add-to-grocery action.
   */
  public ToggleButton getShowGroceryListButton() {
    return _showGroceryListButton;
  }
}
