/*
 * Friends version of the recipe list header. Search text and sort choices are pushed into the
 * friends recipe search model. The sort combo is re-synced from the query of each search result.
 * The toolbar is enabled once the friends list arrives, and the grid mode action is disabled.
 */
package com.teltevio.desktop.friends;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.friends.FriendsEvents;
import com.teltevio.commons.items.RecipeSortFields;
import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.rcpbrowser.BaseRecipeBrowserState;
import com.teltevio.desktop.rcpbrowser.BaseRecipeListHeader;
import com.teltevio.desktop.rcpbrowser.ListViewOptionsMenuButton;
import com.teltevio.desktop.rcpbrowser.SortComboBox;
import com.google.common.eventbus.Subscribe;

public class FriendsRecipesListHeader extends BaseRecipeListHeader
{

	public FriendsRecipesListHeader()
	{
		super();
		
		AppComponents.getFriendsEventBus().register(this);
		
		//Synchronize filtering keywords with search model
		_searchField.textProperty().addListener((observable, oldValue, newValue) ->
		{
			AppComponents.getFriendsRecipeSearchModel().setKeywords(newValue);
		});
		
		_sortCombo.setSelectionListener(sortOption ->
		{
			AppComponents.getFriendsRecipeSearchModel().setSortField(sortOption);			
		});
	}
	
	@Subscribe
	public void onRecipeSearchResult(FriendsEvents.SearchResultReceivedEvent event)
	{
		// Syncs the combo to the sort the query actually used, so it matches the displayed
		// results.
		RecipeSortFields sort = event.getQuery().getSort();
		_sortCombo.syncSelection(sort);
	}

	@Override
	protected SortComboBox createSortCombo()
	{
		return new SortComboBox(RecipeSortFields._values);
	}

	@Override
	protected ListViewOptionsMenuButton createListViewOptionsMenuButton()
	{
		FriendsModuleUIController controller = JfxAppComponents.getFriendsModuleController();
		BaseRecipeBrowserState browserState = controller.getBrowserState();
		BaseAction toListAction = controller.getSwitchToRecipeListModeAction();
		BaseAction toGridAction = controller.getSwitchToRecipeGridModeAction();
		// Grid mode is disabled, leaving only the list view for friends' recipes.
		toGridAction.setDisabled(true);
		
		return new ListViewOptionsMenuButton(browserState, toListAction, toGridAction);
	}

	//======================================================================
	// Events
	
	@Subscribe
	public void onFriendsAndFoldersLoadedEvent(FriendsEvents.FriendsListReceivedEvent event)
	{
		// Enables the toolbar once the friends list has been received.
		enableToolbar(true);
	}
}
