/*
 * Shows a row of four toggle buttons (favourites, with pictures, tried, not tried) that set the
 * filters of the shared recipe search model and mirror it back. A click goes to onTogglesChanged,
 * which reads all four states and pushes them to the model together. Model changes arrive through
 * the event bus in onRecipeSearchModelChange, and synchTogglesSelection copies the model's flags
 * onto the buttons. While that copy runs, _blockSelectionEvent makes onTogglesChanged return
 * early, so the sync does not write the buttons back into the model halfway through. The grid
 * alternates growing spacer columns with fixed button columns so the buttons spread evenly across
 * the width.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.indexer.RecipeSearchModel;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;

import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class FiltersView extends GridPane
{
	private final ToggleFilterButton _favButton;
	private final ToggleFilterButton _picButton;
	private final ToggleFilterButton _triedButton;
	private final ToggleFilterButton _notTriedButton;
	/**
	 * True only while synchTogglesSelection is setting the buttons; it stops toggle handlers from
	 * writing to the model during that time.
	 */
	private boolean _blockSelectionEvent = false;
	
	public FiltersView(IRcpBrowserEventBus eventBus)
	{
		setId("filtersView");
		getStyleClass().addAll("topBorder");
		double topBottomPadding = UIUtils.DEFAULT_PADDING;
		setPadding(new Insets(topBottomPadding, 0, topBottomPadding, 0));
		setHgap(UIUtils.DEFAULT_PADDING);
		
		// Each button takes two icons; only the favourite button uses two different ones, the
		// other three pass the same icon twice.
		_favButton = new ToggleFilterButton(MaterialDesignIcon.HEART, MaterialDesignIcon.HEART_OUTLINE);
		_picButton = new ToggleFilterButton(MaterialDesignIcon.CAMERA, MaterialDesignIcon.CAMERA);
		_triedButton = new ToggleFilterButton(MaterialDesignIcon.CHECKBOX_MARKED_OUTLINE, MaterialDesignIcon.CHECKBOX_MARKED_OUTLINE);
		_notTriedButton = new ToggleFilterButton(MaterialDesignIcon.CHECKBOX_BLANK_OUTLINE, MaterialDesignIcon.CHECKBOX_BLANK_OUTLINE);

		_favButton.setTooltip(new Tooltip(R.text("filtersview.fav")));
		_picButton.setTooltip(new Tooltip(R.text("filtersview.withpics")));
		_triedButton.setTooltip(new Tooltip(R.text("filtersview.tried")));
		_notTriedButton.setTooltip(new Tooltip(R.text("filtersview.nottried")));
		
		_favButton.setId("filter-fav");
		_picButton.setId("filter-pic");
		_triedButton.setId("filter-tried");
		_notTriedButton.setId("filter-not-tried");
		
		_favButton.setOnAction((event) -> onTogglesChanged(event));
		_picButton.setOnAction((event) -> onTogglesChanged(event));
		_triedButton.setOnAction((event) -> onTogglesChanged(event));
		_notTriedButton.setOnAction((event) -> onTogglesChanged(event));
		
		ColumnConstraints buttonCC = createButtonColumn();
		ColumnConstraints spacerCC = createSpacerColumn();
		// Nine columns, indices 0 to 8: buttons sit at odd indices 1, 3, 5 and 7, and the five
		// spacer columns grow ALWAYS, so extra width is shared equally between them. The same
		// constraint objects are reused for several columns.
		getColumnConstraints().addAll(spacerCC, buttonCC, spacerCC, buttonCC, spacerCC, buttonCC, spacerCC, buttonCC, spacerCC);
		add(_favButton, 1, 0);
		add(_picButton, 3, 0);
		add(_triedButton, 5, 0);
		add(_notTriedButton, 7, 0);
		
		// Registered last, after all buttons exist, so a model-change event can safely reach
		// synchTogglesSelection.
		eventBus.register(this);
	}
	
	private ColumnConstraints createButtonColumn() {
		ColumnConstraints cc = new ColumnConstraints();
		cc.setFillWidth(false);
		cc.setHalignment(HPos.CENTER);
		cc.setHgrow(Priority.NEVER);
		return cc;
	}
	
	private ColumnConstraints createSpacerColumn() {
		ColumnConstraints cc = new ColumnConstraints();
		cc.setHgrow(Priority.ALWAYS);
		return cc;
	}
	
	private void onTogglesChanged(ActionEvent e)
	{
		if(_blockSelectionEvent) {
			return;
		}
		
		boolean fav = _favButton.isSelected();
		boolean pic = _picButton.isSelected();
		boolean tried = _triedButton.isSelected();
		boolean notTried = _notTriedButton.isSelected();
		
		// All four states are sent in one call, with notTried passed before tried in the argument
		// order.
		AppComponents.getRecipeSearchModel().setToggles(fav, pic, notTried, tried);
	}
	
	@Subscribe
	public void onRecipeSearchModelChange(RecipeSearchModel.RecipeSearchModelChangedEvent event)
	{
		// Any model change triggers a full resync of all four buttons, whatever field changed.
		synchTogglesSelection();
	}

	private void synchTogglesSelection()
	{
		RecipeSearchModel searchModel = AppComponents.getRecipeSearchModel();
		_blockSelectionEvent = true;
		_favButton.setSelected(searchModel.isFavorite());
		_picButton.setSelected(searchModel.isWithPics());
		_triedButton.setSelected(searchModel.isTried());
		_notTriedButton.setSelected(searchModel.isNotTried());
		// Reset right after the four setSelected calls so later user clicks reach the model again.
		_blockSelectionEvent = false;
	}
	
}
