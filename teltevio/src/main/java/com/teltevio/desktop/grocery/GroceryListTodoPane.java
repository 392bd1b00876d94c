package com.teltevio.desktop.grocery;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.grocery.GroceryListEvents;
import com.teltevio.clientcore.synch.SyncEvents;
import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.QLabel;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * A pane used to display the grocery list in a 'todo' mode: category lines are shown as labels
 * and the items have checkboxes next to them.
 */
@SuppressWarnings("WeakerAccess")
class GroceryListTodoPane extends ScrollPane {

  private final List<GroceryListItem> _groceryList;
  private final VBox _itemListPane;
  private boolean _blockCheckEvent;

  /**
   * Constructor
   */
  GroceryListTodoPane() {

    getStyleClass().addAll("grocery-todo", "no-border-scroll-pane");
    setFitToWidth(true);
    setFitToHeight(true);
    setPrefWidth(600);
    setMaxWidth(600);
    setMaxHeight(Double.MAX_VALUE);

    _groceryList = new ArrayList<>();
    _blockCheckEvent = false;
    _itemListPane = new VBox(0);
    _itemListPane.setPadding(new Insets(UIUtils.DEFAULT_PADDING * 4, UIUtils.DEFAULT_PADDING * 4, 0, UIUtils.DEFAULT_PADDING * 4));
    _itemListPane.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));

    setContent(_itemListPane);

    // This registers the @Subscribe handlers below with the application event bus.
    AppComponents.getAppEventBus().register(this);
  }

  /**
   * Loads the grocery list from persistence.
   */
  void loadGroceryList() {
    AppComponents.getGroceryListManager().loadGroceryListItems(this::setGroceryListContent);
  }

  /**
   * Handles the GroceryListClearedEvent when the grocery list has been cleared.
   *
   * @param event Event definition.
   */
  @Subscribe
  public void onGroceryListCleared(GroceryListEvents.GroceryListClearedEvent event) {
    // The list is reloaded from persistence instead of being emptied locally, so the display
    // matches the stored state.
    loadGroceryList();
  }

  /**
   * Handles the GroceryListItemsSynchedFromServerEvent when the grocery list has been updated from the server.
   *
   * @param event Event definition.
   */
  @Subscribe
  public void onGroceryListSynced(SyncEvents.GroceryListItemsSynchedFromServerEvent event) {
    System.out.println("GroceryListItemsSynchedFromServerEvent handled");
    loadGroceryList();
  }

  /**
   * Displays the content of the grocery list.
   *
   * @param groceryListItems List of items to display.
   */
  private void setGroceryListContent(List<GroceryListItem> groceryListItems) {

    // The previous items are dropped on every load, whether or not the new list is empty.
    _groceryList.clear();

    // handle case where list is empty
    if (groceryListItems.size() == 0) {
      _itemListPane.getChildren().setAll(new QLabel(R.text("grocerylisttoto.empty")));
      return;
    }

    // ok, index the list and displays it
    _groceryList.addAll(groceryListItems);
    List<Node> items = new ArrayList<>();

    // While this flag is true, onItemToggled ignores changes, so building the checkboxes never
    // saves anything.
    _blockCheckEvent = true;

    for (GroceryListItem item : _groceryList) {
      if (item.isCategory()) {
        // Category lines are shown as uppercased labels with no checkbox, so they can never be
        // toggled.
        Label categ = new Label(item.getItemText().toUpperCase());
        categ.setWrapText(true);
        categ.getStyleClass().addAll("grocery-item", "grocery-categ");
        items.add(categ);
      } else {
        ItemCheckbox checkbox = new ItemCheckbox(item);
        checkbox.setMaxWidth(Double.MAX_VALUE);
        items.add(checkbox);
        // The listener is attached after the checkbox already holds the item's initial state, so
        // that state does not count as a toggle.
        checkbox.checkedProperty().addListener((observable, oldValue, newValue) -> onItemToggled(checkbox, newValue));
      }
    }

    _blockCheckEvent = false;

    _itemListPane.getChildren().setAll(items);
  }

  /**
   * Event handler invoked when an item has been toggled.
   *
   * @param sourceCheckbox Checkbox that was modified.
   * @param checked        True if the item is now checked, false otherwise.
   */
  private void onItemToggled(ItemCheckbox sourceCheckbox, boolean checked) {

    if (_blockCheckEvent) {
      return;
    }

    // update state
    sourceCheckbox.getItem().setChecked(checked);

    List<GroceryListItem> items = new ArrayList<>(1);
    items.add(sourceCheckbox.getItem());

    AppComponents.getGroceryListManager().saveGroceryListItems(items, value -> {
      // intentionnaly left blank
    });
  }
}
