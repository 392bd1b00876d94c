package com.teltevio.desktop.grocery;

import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.desktop.controls.QCheckbox;

/**
 * The checkbox displayed next to the name of a grocery item.
 */
class ItemCheckbox extends QCheckbox {

  private final GroceryListItem _item;

  /**
   * Constructor
   *
   * @param item The grocery item to display.
   */
  ItemCheckbox(GroceryListItem item) {
    // The checkbox keeps a reference to the item itself, so changes made through getItem() affect
    // the item shown in the list.
    super(item.isChecked());
    _item = item;

    setWrapText(true);
    setText(_item.getItemText());
    getStyleClass().add("grocery-item");
  }

  /**
   * Returns the item associated with this checkbox.
   *
   * @return Grocery item displayed next to this checkbox.
   */
  public GroceryListItem getItem() {
    return _item;
  }
}
