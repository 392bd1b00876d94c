/*
 * A drop-down button beside a line editor lets the user mark the edited line as an item or a
 * category and, for a category, pick its name from a list. Each time the menu opens, a fresh pane
 * is built and added to the context menu, and hiding the menu clears the menu items and drops the
 * pane. The pane's toggle buttons push the chosen type back to the line editor. A category list,
 * filled asynchronously from the grocery list manager, writes the picked name into the editor's
 * text.
 */
package com.teltevio.desktop.grocery;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.GroceriesCategories;
import com.teltevio.desktop.MainApp;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRMenuButton;
import com.teltevio.desktop.controls.ListViewMenu;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.PopupWindow;

public class GroceryItemTypeSelector extends CDRMenuButton {
	private LineEditor _lineEditor;
	private GroceryItemTypeSelectorPane _itemTypeSelector;

	public GroceryItemTypeSelector(LineEditor lineEditor) {
		_lineEditor = lineEditor;
		this.getStyleClass().add("rightbutton");
		Text dropDownIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.MENU_DOWN, "24px");
		dropDownIcon.setId("gl_icondropdown");
		setMaxHeight(Double.MAX_VALUE);
		setMinHeight(UIUtils.SP(26));
		setMinWidth(UIUtils.SP(26));
		this.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		this.setGraphic(dropDownIcon);
		// With a top-right anchor, the anchor X set while positioning marks where the popup's
		// right edge goes, so the popup extends leftwards from there.
		this._contextMenu.setAnchorLocation(PopupWindow.AnchorLocation.CONTENT_TOP_RIGHT);
	}

	@Override
	protected void onDropDownOpening() {
		// A new pane per opening reads the editor's current type and text afresh, since the
		// previous one is discarded when the menu hides.
		_itemTypeSelector = new GroceryItemTypeSelectorPane(this);
		SeparatorMenuItem containerMenuItem = new SeparatorMenuItem();
		containerMenuItem.setContent(_itemTypeSelector);
		_contextMenu.getItems().add(containerMenuItem);
		setOnPopupPositionning(menu -> {
			final double buttonWidth = Math.round( getWidth());
			final Bounds screenBounds = localToScreen( getLayoutBounds());
			// For a button at screen x 500 and 26 wide, the anchor is 526 plus SP(3), so the
			// popup's right edge lands just past the button's right edge.
			_contextMenu.setAnchorX( screenBounds.getMinX() + buttonWidth  + UIUtils.SP(3));
		});
	}

	@Override
	protected void onDropDownHidden() {
		// Clearing the container item stops the next opening from stacking a second pane into the
		// same menu.
		_contextMenu.getItems().clear();
		_itemTypeSelector = null;
	}

	private void onItemTypeChanged(boolean isCategory) {
		_lineEditor.setIsCategory(isCategory);
	}

	private void onCategoryNameSelected(String categoryName) {
		_lineEditor.setText(categoryName);
	}

	private static class GroceryItemTypeSelectorPane extends VBox {
		private ListViewMenu<String> _categoriesListView;
		private Hyperlink _editCategoriesLink;
		private GroceryItemTypeSelector _selector;

		public GroceryItemTypeSelectorPane(GroceryItemTypeSelector selector) {
			super(UIUtils.DEFAULT_PADDING);
			_selector = selector;
			setFillWidth(true);
			this.setPrefWidth(UIUtils.SP(240));
			getStyleClass().addAll("combo-box-popup", "gl-categ-popup");
			Label header = new Label(R.text("groceryitemtype.thisis"));
			header.getStyleClass().add("gl-categ-header");
			ToggleButton itemButton = new ToggleButton(R.text("groceryitemtype.item"));
			ToggleButton categButton = new ToggleButton(R.text("groceryitemtype.categ"));
			itemButton.getStyleClass().addAll("leftbt", "button");
			categButton.getStyleClass().addAll("rightbt", "button");
			itemButton.setMaxWidth(Double.MAX_VALUE);
			categButton.setMaxWidth(Double.MAX_VALUE);
			ToggleGroup typeGroup = new ToggleGroup();
			itemButton.setToggleGroup(typeGroup);
			categButton.setToggleGroup(typeGroup);
			GridPane buttonRow = new GridPane();
			ColumnConstraints c1 = new ColumnConstraints();
			c1.setPercentWidth(50);
			c1.setFillWidth(true);
			ColumnConstraints c2 = new ColumnConstraints();
			c2.setPercentWidth(50);
			c2.setFillWidth(true);
			buttonRow.getColumnConstraints().addAll(c1, c2);
			buttonRow.add(itemButton, 0, 0);
			buttonRow.add(categButton, 1, 0);
			getChildren().addAll(header, buttonRow);
			typeGroup.selectedToggleProperty().addListener((obs, oldSelection, newSelection) -> {
				if (newSelection == null) {
					// prevent deselecting of toggle button. One of them must be always selected
					typeGroup.selectToggle(oldSelection); // reselect the previous toggle button
					return;
				}
				// Any non-null selection other than the category button, that is the item button,
				// counts as an item.
				boolean isCategory = newSelection == categButton;
				onItemTypeChanged(isCategory);
			});
			// The listener is already registered, so this initial selection fires it: the editor
			// gets its current type pushed back, and the category list is built and shown at once
			// if the line is a category.
			if (_selector._lineEditor.isCategory()) {
				typeGroup.selectToggle(categButton);
			} else {
				typeGroup.selectToggle(itemButton);
			}
		}

		private void openCategoryDialog(ActionEvent e) {
			EditGroceriesCategoriesDialog dlg = new EditGroceriesCategoriesDialog(MainApp.get().getPrimaryStage());
			dlg.showAndWait();
		}

		private void onItemTypeChanged(boolean isCategory) {
			_selector.onItemTypeChanged(isCategory);
			if (isCategory) {
				// The list and link are built and filled once per pane; later switches back to
				// category only re-add them.
				if (_categoriesListView == null) {
					_categoriesListView = new ListViewMenu<>(_selector.getDropDownMenu()::hide);
					_categoriesListView.setStyle("-fx-border-width:1px;-fx-border-color:#D8D8D8");
					_editCategoriesLink = new Hyperlink(R.text("groceryitemtype.editcatg"));
					_editCategoriesLink.setMaxWidth(Double.MAX_VALUE);
					_editCategoriesLink.setAlignment(Pos.CENTER);
					_editCategoriesLink.setPadding(Insets.EMPTY);
					_editCategoriesLink.setOnAction(event -> {
						openCategoryDialog(event);
					});
					loadCategories();
				}

				// A null parent means the nodes were never added or were removed by switching to
				// item; adding a node already in this pane would be rejected by JavaFX.
				if (_categoriesListView.getParent() == null) {
					getChildren().addAll(_categoriesListView, _editCategoriesLink);
				}
				_categoriesListView.requestFocus();
			} else if (_categoriesListView != null) {
				getChildren().removeAll(_categoriesListView, _editCategoriesLink);
			}
		}

		private void loadCategories() {
			// The callback value is cast to GroceriesCategories, so the manager must deliver that
			// type here.
			AppComponents.getGroceryListManager().loadCategories(callbackValue -> {
				GroceriesCategories categories = (GroceriesCategories) callbackValue;
				List<String> list = categories.getAsList();
				_categoriesListView.getItems().addAll(list);
				_categoriesListView.computeListViewPrefHeight();
				// select current item
				String currentCateg = _selector._lineEditor.getItemText();
				// The selection listener is added only after this preselection, so selecting the
				// current text does not write it back into the editor.
				_categoriesListView.getSelectionModel().select(currentCateg);
				// listen to selection change
				_categoriesListView.getSelectionModel().selectedItemProperty().addListener((change, oldValue, selectedCateg) -> {
					_selector.onCategoryNameSelected(selectedCateg);
				});
			});
		}
	}
}
