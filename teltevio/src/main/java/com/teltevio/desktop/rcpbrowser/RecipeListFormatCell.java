/*
 * Renders one recipe row by reusing a single RecipeListCellPane per cell: the pane is resized when
 * the list's fixed cell size changes and refilled on every item update. A null item in a non-empty
 * cell shows the shared LOADING_RECIPE placeholder and asks the owning RecipeListView to load the
 * page holding that index. Rows with a loaded recipe get the context menu from the list's config.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.RecipeForList;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;

class RecipeListFormatCell extends ListCell<IRecipeForList>
		{
		public static final RecipeForList LOADING_RECIPE=new RecipeForList();
		private final RecipeListCellPane _cellPane;
		private double _cellHeight;
		private RecipeListView _recipeListView;
		
		
		static
			{
			LOADING_RECIPE.setId(-9991);
			}


		public RecipeListFormatCell(RecipeListView recipeListView)
			{
			_recipeListView = recipeListView;
			_cellPane=new RecipeListCellPane(recipeListView.getRecipeListViewConfig());
			setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			// _cellHeight starts at 0, so this first call resizes the pane unless the list's fixed
			// size is exactly 0.
			updateCellHeight(recipeListView.getFixedCellSize(),0);
			}


		/**
		 * The pane is resized only when the height really changes, so a pass over all cells on
		 * each zoom step leaves cells of the right size alone.
		 */
		public void updateCellHeight(double cellHeight, int zoomPercent)
			{
			if(cellHeight!=_cellHeight)
				{
				_cellHeight=cellHeight;
				_cellPane.resizeCell(_cellHeight);
				}
			}


		/**
		 * A null item in a non-empty cell means the recipe's page is not loaded yet: a placeholder is shown and the
		 * page load is requested.
		 */
		@Override
		public void updateItem(IRecipeForList recipe, boolean empty)
			{
			// Runs first so ListCell records the item and empty flag before the graphic is
			// swapped.
			super.updateItem(recipe,empty);

			if(recipe==null)
				{
				// Placeholder and empty rows carry no context menu.
				if(this.getContextMenu()!=null)
					{
					this.setContextMenu(null);
					}

				if(empty)
					{
					this.setGraphic(null);
					_cellPane.clear();
					}
				else
					{
					this.setGraphic(_cellPane);
					_cellPane.setCellData(this,LOADING_RECIPE,_cellHeight);
					// Runs on every placeholder update; RecipeListView drops the request when no
					// page loader is set or while loading is paused after a fresh result.
					_recipeListView.loadPageContainingIndex(getIndex());
					}
				}
			else if(recipe!=null)
				{
				if(this.getContextMenu()==null)
					{
					this.setContextMenu(_recipeListView.getRecipeListViewConfig().getRecipeContextMenu());
					}
				this.setGraphic(_cellPane);

				_cellPane.setCellData(this,recipe,_cellHeight);
				}
			}
		}
