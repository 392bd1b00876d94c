/*
 * A two-column picker: a folder tree on the left spans both rows, and a clearable search field
 * sits above a recipe list on the right. The constructor builds the grid, then loadData fetches
 * all recipes through SqlExecutor and installs them in the list view as a FilteredList. A change
 * of folder selection or search text calls applyFilter, which replaces the list's predicate so
 * that only matching recipes show. The list's selected-item property is exposed so callers can
 * react to the choice.
 */
package com.teltevio.desktop.controls;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.data.BasicSqlTask;
import com.teltevio.clientcore.data.SqlExecutor;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.utils.AsyncException;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.control.textfield.TextFields;

public class RecipeSelectorPane extends GridPane {

	/**
	 * Stays null until loadData's result arrives, and applyFilter checks for this.
	 */
	private FilteredList<RecipeForList> _allRecipes;
	private static final DateFormat _dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
			Locale.getDefault());

	private final CustomTextField _searchField;
	private final FolderSelectorTreeView _folderTree;
	private final ListView<RecipeForList> _recipeListView;

	public RecipeSelectorPane() {
		super();

		setVgap(UIUtils.DEFAULT_PADDING);
		setHgap(UIUtils.DEFAULT_PADDING);

		setPadding(Insets.EMPTY);

		ColumnConstraints col1, col2;
		col1 = new ColumnConstraints();
		col2 = new ColumnConstraints();
		// Only the second column grows, so extra width goes to the search field and list while the
		// tree keeps its preferred width.
		col2.setHgrow(Priority.ALWAYS);
		getColumnConstraints().addAll(col1, col2);

		RowConstraints row1, row2;
		row1 = new RowConstraints();
		row2 = new RowConstraints();
		// The second row takes the extra height, so the list fills the pane below the search
		// field.
		row2.setVgrow(Priority.ALWAYS);
		row2.setFillHeight(true);
		getRowConstraints().addAll(row1, row2);

		_folderTree = new FolderSelectorTreeView();

		_folderTree.setStyle("-fx-background-color:#FFFFFF");
		_folderTree.getSelectionModel().selectedItemProperty().addListener(observable -> {

			applyFilter();

		});
		_folderTree.setPrefWidth(240);

		_searchField = (CustomTextField) TextFields.createClearableTextField();
		_searchField.setId("searchfield");
		_searchField.setMaxHeight(Double.MAX_VALUE);
		_searchField.setLeft(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.MAGNIFY, "24px"));
		_searchField.textProperty().addListener(observable -> {

			applyFilter();

		});

		_recipeListView = new ListView<RecipeForList>();
		_recipeListView.setMaxWidth(Double.MAX_VALUE);
		_recipeListView.setMaxHeight(Double.MAX_VALUE);
		_recipeListView.setEditable(false);
		_recipeListView.setPlaceholder(new Label(R.text("RecipeSelectorPane.norecipes")));
		_recipeListView.setPrefWidth(500);
		_recipeListView.setCellFactory(listView -> new ListCell<RecipeForList>() {
			@Override
			protected void updateItem(RecipeForList item, boolean empty) {
				super.updateItem(item, empty);
				// Cells are reused, so empty ones must clear their text or they would show an old
				// title.
				if (empty || item == null) {
					setText(null);
				} else {
					setText(item.getTitle());
				}
			}
		});

		// The tree sits at column 0, row 0, spanning one column and two rows.
		add(_folderTree, 0, 0, 1, 2);
		add(_searchField, 1, 0);
		add(_recipeListView, 1, 1);

		loadData();
	}
	
	public ReadOnlyObjectProperty<RecipeForList> getSelectedRecipeProperty()
	{
		return _recipeListView.getSelectionModel().selectedItemProperty();
	}

	private void loadData() {

		SqlExecutor.run(new BasicSqlTask<FilteredList<RecipeForList>>() {
			@Override
			public FilteredList<RecipeForList> runAsync() throws Exception {
				List<RecipeForList> allRecipes = AppComponents.getRecipeManager().getRecipeList(true);
				// The recipes are copied into an observable list, and the always-true predicate
				// shows every recipe until a filter is applied.
				return new FilteredList(FXCollections.observableArrayList(allRecipes), o -> true);
			}

			@Override
			public void onResult(FilteredList<RecipeForList> result) {
				_allRecipes = result;
				_recipeListView.setItems(_allRecipes);
			}

			public void onError(AsyncException e) {
				ErrorHandler.get().showGenericErrorMessage(e);
			}
		});

	}

	private void applyFilter() {

		if (_allRecipes == null)
			return;

		Folder selectedFolder = getSelectedFolder();

		// Lower-casing both the search text and each title makes the match case-insensitive.
		final String filter = _searchField.getText().toLowerCase();
		// isBlank also treats whitespace-only text as blank, so a search of spaces applies no
		// title test.
		final boolean filterBlank = StringUtils.isBlank(filter);

		// Each call replaces the whole predicate, so the view reflects the current folder and
		// search text together. For example, with no folder and search "Soup" the filter is
		// "soup", which matches the title "Tomato Soup" once lowered to "tomato soup".
		_allRecipes.setPredicate((RecipeForList recipeForList) -> {

			if (filterBlank && selectedFolder == null)
				return true; // show all

			// A recipe outside the selected folder is rejected before its title is checked.
			if (selectedFolder != null) {
				if (recipeForList.getIdFolder() != selectedFolder.getId()) {
					return false;
				}
			}

			// If the title doesn't match, it's not displayed
			if (!filterBlank && !recipeForList.getTitle().toLowerCase().contains(filter)) {
				return false;
			}

			return true;

		}

		);

	}
	
	private Folder getSelectedFolder()
	{
		// The selected folder is null when nothing is selected.
		return _folderTree.getSelectionModel().getSelectedItem();
	}
}
