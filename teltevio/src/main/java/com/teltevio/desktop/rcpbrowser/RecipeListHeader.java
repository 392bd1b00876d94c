/*
 * Wires the recipe browser toolbar's search field and sort combo to the shared recipe search
 * model, so typing or choosing a sort updates the query's keywords or sort field at once. It
 * listens on both the app event bus and the browser event bus. Query results resync the sort
 * combo, collection ready and closed events turn the toolbar on and off, and grid-mode toggles
 * update the options button. The base class builds the sort combo and options button through the
 * two factory overrides, the latter from the recipe browser controller's state and its list and
 * grid mode actions.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.commons.items.RecipeSortFields;
import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.JfxAppComponents;
import com.google.common.eventbus.Subscribe;

public class RecipeListHeader extends BaseRecipeListHeader
		{
		private IRcpBrowserEventBus _rcpBrowserEventBus;


		public RecipeListHeader(IAppEventBus appEventBus, IRcpBrowserEventBus rcpBrowserEventBus)
			{
			_rcpBrowserEventBus=rcpBrowserEventBus;

			// Fires on every keystroke, and each change replaces the model's keywords with the
			// whole field text.
			_searchField.textProperty().addListener((observable,oldValue,newValue) -> AppComponents.getRecipeSearchModel().setKeywords(newValue));
			// A user pick goes straight into the search model, while syncSelection below only
			// changes what is shown.
			_sortCombo.setSelectionListener(sortOption -> AppComponents.getRecipeSearchModel().setSortField(sortOption));

			// Registered after the listeners are attached, so bus events reach a header that is
			// already wired.
			appEventBus.register(this);
			_rcpBrowserEventBus.register(this);
			}


		@Subscribe
		public void onRecipeSearchResult(RecipeBrowserEvents.RecipeQueryResultReceived event)
			{
			// Sync combo box but don't trigger a search event
			RecipeSortFields sort=event.getQueryResult().getQuery().getSort();
			_sortCombo.syncSelection(sort);
			}


		@Subscribe
		public void onCollectionReady(RecipeBrowserController.RecipeCollectionReadyEvent event)
			{
			enableToolbar(true);
			}


		@Subscribe
		public void onCollectionClosed(AppEvents.CollectionClosedEvent event)
			{
			enableToolbar(false);
			}


		@Subscribe
		public void onGridModeToggledEvent(RecipeBrowserEvents.GridModeToggledEvent event)
			{
			_optionButton.onGridModeToggled(event.isGridModeOn());
			}


		@Override
		protected SortComboBox createSortCombo()
			{
			return new SortComboBox(RecipeSortFields._values);
			}


		@Override
		protected ListViewOptionsMenuButton createListViewOptionsMenuButton()
			{
			// The recipe browser controller must already be available from JfxAppComponents when
			// the base class asks for this button.
			RecipeBrowserController controller=JfxAppComponents.getRecipeBrowserController();
			BaseRecipeBrowserState browserState=controller.getState();
			BaseAction toggleListAction=controller.getSwitchToRecipeListModeAction();
			BaseAction toggleGridAction=controller.getSwitchToRecipeGridModeAction();
			return new ListViewOptionsMenuButton(browserState,toggleListAction,toggleGridAction);
			}
		}
