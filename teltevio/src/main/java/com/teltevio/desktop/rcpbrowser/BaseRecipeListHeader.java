/*
 * Lays out the toolbar above the recipe list: a search field that takes the spare width, then a
 * sort combo and an options button. Subclasses supply the combo and the button through the two
 * abstract factories. Because the constructor calls those factories, an implementation must not
 * depend on its own subclass fields being set yet. The toolbar starts disabled, and enableToolbar
 * switches all three controls together.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.controls.ClearableTextField;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.geometry.Insets;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.controlsfx.control.textfield.CustomTextField;

public abstract class BaseRecipeListHeader extends CDRToolbar {
	protected CustomTextField _searchField;        // on BROWSE : search box
	protected SortComboBox _sortCombo;              // on BROWSE : sort by combo
	protected ListViewOptionsMenuButton _optionButton; // on BROWSE : open options popup

	public BaseRecipeListHeader() {
		super();

        // Vertical padding uses UIUtils.SP(7), while horizontal padding uses the shared default.
        double topBottomPad=UIUtils.SP(7);

        setPadding(new Insets(topBottomPad, UIUtils.DEFAULT_PADDING, topBottomPad, UIUtils.DEFAULT_PADDING));
        getStyleClass().add("recipeListHeader");
        setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

        _searchField = new ClearableTextField();
        _searchField.getStyleClass().add("searchfield");
        // make search field expand vertically
        _searchField.setMaxHeight(Double.MAX_VALUE);
        _searchField.setMaxWidth(Double.MAX_VALUE);
        _searchField.setMinWidth(UIUtils.SP(80));
        _searchField.setLeft(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.MAGNIFY, "24px"));
        _searchField.setPromptText(R.text("searchfield.hint"));

        _sortCombo = createSortCombo();

        _sortCombo.setPrefWidth(UIUtils.SP(140));
        _sortCombo.setMinWidth(UIUtils.SP(80));
        _sortCombo.setMaxWidth(Double.MAX_VALUE);
        _sortCombo.setMaxHeight(Double.MAX_VALUE);
        _optionButton = createListViewOptionsMenuButton();

		_optionButton.setMaxHeight(Double.MAX_VALUE);
        // Keeps the button at least 4 wider than its height, so it stays roughly square as the
        // toolbar height changes.
        _optionButton.minWidthProperty().bind(_optionButton.heightProperty().add(4));

        // grow property
        HBox.setHgrow(_searchField, Priority.ALWAYS);     // expand if necessary
        // Only the search field grows. The combo stays near its preferred SP(140) width, and the
        // button stays at its bound minimum width.
        HBox.setHgrow(_sortCombo, Priority.NEVER);
        HBox.setHgrow(_optionButton, Priority.NEVER);

        getChildren().addAll(_searchField, _sortCombo, _optionButton);
        // The controls stay disabled until enableToolbar(true) is called.
        enableToolbar(false);     // disable toolbar
    }


	protected abstract SortComboBox createSortCombo();
	protected abstract ListViewOptionsMenuButton createListViewOptionsMenuButton();

    protected void enableToolbar(boolean enable) {
        // change the state of the header elements based on enable/disable status
        _searchField.setDisable(!enable);
        _sortCombo.setDisable(!enable);
        _optionButton.setDisable(!enable);
    }
	public CustomTextField getSearchField() {
		return _searchField;
	}
}
