/*
 * Builds the recipe browser's list and grid views, stacks both in this container and lets the base
 * class pick the active one from the browser state's grid mode. The list view gets a config with a
 * thumbnail URL provider, a context menu over the current selection, double-click to edit and the
 * Delete key to remove the selected recipes. Bus events then route query results and selection
 * changes to the active view and reset the thumbnail directory when a collection opens. They also
 * clear both views when the collection closes and switch modes on grid toggles.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.desktop.JfxAppComponents;
import com.google.common.eventbus.Subscribe;

import javafx.scene.input.KeyCode;

public class RecipeListViewsContainer extends BaseRecipeListViewContainer
		{
		private String _thumbsDir;
		/**
		 * Returns null for a recipe without a main picture; otherwise the result is the thumbs
		 * dir, the picture id and .jpg. _thumbsDir is read on every call, so URLs follow the
		 * collection that is open at the time.
		 */
		private RecipeListView.IImageUrlProvider _imageUrlProvider=(recipe)->{
			if(recipe.getIdMainPicture()==null)
				{
				return null;
				}
			return _thumbsDir+recipe.getIdMainPicture()+".jpg";
		};
		
		public RecipeListViewsContainer(IRcpBrowserEventBus browserEventBus, IAppEventBus appEventBus, BaseRecipeBrowserState browserState)
			{
			_browserState=browserState;
			
			RecipeListView.RecipeListViewConfig listViewConfig=new RecipeListView.RecipeListViewConfig(_browserState,RecipeListView.RecipeType.DEFAULT,_imageUrlProvider);
			
			RecipeListView recipeListView=new RecipeListView(listViewConfig);
			
			// Passed as a lambda, so each call returns the selection as it is at that moment
			// rather than at construction.
			RecipeContextMenu recipeContextMenu=new RecipeContextMenu(()->recipeListView.getSelectionModel().getSelectedItems());
			listViewConfig.setRecipeContextMenu(recipeContextMenu);
			recipeListView.setOnMouseClicked(ae ->
				{
				// A double-click on a placeholder row does nothing, since its item is null.
				if(ae.getClickCount()==2)
					{
					IRecipeForList selection=recipeListView.getSelectionModel().getSelectedItem();
					if(selection!=null)
						{
						JfxAppComponents.getRecipeBrowserController().editRecipe(selection.getId());
						}
					}
				});
			recipeListView.setOnKeyReleased(ke->
				{
				if(ke.getCode()==KeyCode.DELETE)
					{
					// Acts on key release; deleteSelection ignores a selection that is empty or
					// holds only placeholder rows.
					this.deleteSelection(recipeListView);
					}
				});
			
			_listView=recipeListView;

			RecipeGridView gridView=new RecipeGridView();
			_gridView=gridView;

			getChildren().addAll(_gridView.getNode(),_listView.getNode());
			setListViewMode(_browserState.getGridMode());

			browserEventBus.register(this);
			appEventBus.register(this);
			
			}
		
		
		private void deleteSelection(IRecipeListView listView)
			{
			int[]selectedRecipes=listView.getSelectedRecipeIds();
			// Placeholder rows add no ids, so a selection of only unloaded rows ends here without
			// calling the controller.
			if(selectedRecipes.length==0)
				{
				return;	
				}
			JfxAppComponents.getRecipeBrowserController().deleteRecipes(selectedRecipes);
			}
		

		/**
		 * <p>
		 * Sets / clears the path to the thumbnail thumbs directory
		 */
		@Subscribe
		public void onCollectionOpened(AppEvents.CollectionOpenedEvent event)
			{
			if(event._success)
				{
				// The file: prefix turns the directory path into a URL string for loading the
				// thumbnails.
				_thumbsDir="file:"+AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipeThumbsDir();
				}
			else
				{
				_thumbsDir=null;
				}
			}
		
		
		@Subscribe
		public void onCollectionClosed(AppEvents.CollectionClosedEvent event)
			{
			_listView.clear();
			_gridView.clear();
			}

		
		@Subscribe
		public void onRecipeQueryResultReceived(RecipeBrowserEvents.RecipeQueryResultReceived event)
			{
			// Null until the base class sets an active view; results that arrive before then are
			// dropped.
			if(_activeView!=null)
				{
				_activeView.setRecipeQueryResult(event.getQueryResult());
				}
			}
		
		/**
		 * <p>
		 * Switches between grid and list mode
		 */
		@Subscribe
		public void onToggledGridModeEvent(RecipeBrowserEvents.GridModeToggledEvent event)
			{
			setListViewMode(event.isGridModeOn());
			}
		
		
		@Subscribe
		public void onRecipeSelectionEvent(RecipeBrowserEvents.RecipeSelectedEvent event)
			{
			if(_activeView!=null)
				{
				_activeView.syncRecipeSelection();
				}
			}
		}
