/*
 * Shows a recipe query result as a grid of picture cells, backed by an ImagesGrid that pulls
 * items, images and sizes from the nested RecipeGridModel. Selection flows both ways with the
 * shared RecipeBrowserState: grid selection changes write the latest item into the state, and
 * syncRecipeSelection copies the state back into the grid. Zoom changes in the state resize the
 * rows, while double-click, Delete and the context menu route to the recipe browser controller.
 * Image sizes are cached in a static cache that is cleared when the view is hidden.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.IRecipeQueryResult;
import com.teltevio.commons.utils.ImageSizeReader;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.controls.imagesgrid.IImagesGridModel;
import com.teltevio.desktop.controls.imagesgrid.ImagesGrid;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Dimension2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class RecipeGridView implements IRecipeListView {

	private ImagesGrid<IRecipeForList> _imagesGrid;
	/**
	 * This is a field initializer, so the controller must already exist when the view is
	 * constructed.
	 */
	private RecipeBrowserState _recipeBrowserState = JfxAppComponents.getRecipeBrowserController().getState();
	private RecipeContextMenu _recipeContextMenu;

	public RecipeGridView() {
		_imagesGrid = new ImagesGrid<IRecipeForList>(8.0);
		_imagesGrid.getScrollPane().getStyleClass().add("no-border-scroll-pane");

		_imagesGrid.setSelectionListener(
				selectionModel -> _recipeBrowserState.setSelectedRecipe(selectionModel.getLatestSelectedItem()));

		_imagesGrid.setOnItemDoubleClicked(item -> JfxAppComponents.getRecipeBrowserController().editRecipe(item.getId()));
		_imagesGrid.setOnKeyboardEvent(event -> {
			if (event.getCode() == KeyCode.DELETE) {
				deleteSelection();
				event.consume();
			}
		});

		// Listen to zoom modifications
		_recipeBrowserState.zoomGridModePercentProperty().addListener((ChangeListener<Number>) (observable, oldValue, zoomPercent) -> {
			// Row height grows linearly from 160 at 0 percent; for example, 50 percent gives 160 +
			// 160 × 0.5 = 240.
			_imagesGrid.rowHeightProperty().set(160 + 160 * (zoomPercent.doubleValue() / 100.0));
		});

		_recipeContextMenu = new RecipeContextMenu(
				() -> new ArrayList<IRecipeForList>(_imagesGrid.getSelectionModel().getSelectedItems()));
		_imagesGrid.setCellContextMenu(_recipeContextMenu);
	}

	private void deleteSelection() {
		// Ids follow the set's iteration order; an empty selection sends an empty array to
		// deleteRecipes.
		Set<IRecipeForList> selection = _imagesGrid.getSelectionModel().getSelectedItems();
		int[] ids = new int[selection.size()];
		int ndx = 0;
		for (IRecipeForList item: selection) {
			ids[ndx++] = item.getId();
		}

		JfxAppComponents.getRecipeBrowserController().deleteRecipes(ids);
	}

	@Override
	public void setRecipeQueryResult(IRecipeQueryResult result) {
		RecipeGridModel gridDataSource = new RecipeGridModel(result);
		// The scroll position is reset to the top so that a new result starts at its first row.
		_imagesGrid.getScrollPane().setScrollY(0);
		IRecipeForList selectedRecipe = JfxAppComponents.getRecipeBrowserController().getState().getSelectedRecipe();
		_imagesGrid.setGridModel(gridDataSource, selectedRecipe);
	}

	@Override
	public void clear() {
	}

	@Override
	public Node getNode() {
		return _imagesGrid.getScrollPane();
	}

	@Override
	public void onHide() {
		_imagesGrid.getScrollPane().setVisible(false);
		// Clearing the size cache means picture dimensions are read from disk again the next time
		// they are requested.
		RecipeGridModel._imageSizeCache.invalidateAll();
	}

	@Override
	public void onShow() {
		_imagesGrid.getScrollPane().setVisible(true);
	}

	@Override
	public int[] getSelectedRecipeIds() {
		return new int[] {};
	}

	@Override
	public void syncRecipeSelection() {
		// Silencing stops the selection listener from writing the same recipe back into the state
		// while it is being applied.
		_imagesGrid.getSelectionModel().setSilenced(true);
		_imagesGrid.getSelectionModel().setSelection(_recipeBrowserState.getSelectedRecipe());
		_imagesGrid.getSelectionModel().setSilenced(false);
		_imagesGrid.makeItemVisible(_recipeBrowserState.getSelectedRecipe(), true);
	}

	private static class RecipeGridModel implements IImagesGridModel<IRecipeForList> {
		/**
		 * Keys are the picture id followed by the integer height, so each height gets its own
		 * entry. The cache is static, holds at most 40 images and is shared by every model
		 * instance.
		 */
		private static Cache<String, Image> _localFileCache = CacheBuilder.newBuilder().maximumSize(40).build();

		/**
		 * On a miss, the loader reads the dimensions of "<id>.jpg" in the current collection's
		 * pictures directory. This cache has no size bound.
		 */
		private static final LoadingCache<String, Dimension2D> _imageSizeCache = CacheBuilder.newBuilder().build(
				new CacheLoader<String, Dimension2D>() {

					@Override
					public Dimension2D load(String fileName) throws Exception {
						return ImageSizeReader
								.read(new File(AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir(),
										fileName + ".jpg"));
					}

				});

		private IRecipeQueryResult<?> _currentRecipeQueryResult;

		RecipeGridModel(IRecipeQueryResult currentRecipeQueryResult) {
			_currentRecipeQueryResult = currentRecipeQueryResult;
		}

		@Override
		public IRecipeForList getItemAt(int ndx) {
			return _currentRecipeQueryResult.getRecipes().get(ndx);
		}

		@Override
		public int getNbrItems() {
			return _currentRecipeQueryResult.getTotalRecipesFound();
		}

		@Override
		public Image getImage(IRecipeForList recipe, double targetWidth, double targetHeight) {
			try {
				if (!recipe.hasMainPicture()) {
					return null;
				}

				// The height is truncated; for example, picture "abc" at 120.7 gives the key
				// "abc120", the same key as at 120.0.
				String heightKey = String.valueOf((int) targetHeight);
				Image img = _localFileCache.getIfPresent(recipe.getIdMainPicture() + heightKey);
				if (img != null) {
					return img;
				}

				// The JavaFX arguments request scaling with the aspect ratio kept, no smoothing,
				// and background loading, so the returned image may still be loading.
				img = new Image("file:" + AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir()
						+ recipe.getIdMainPicture() + ".jpg", targetWidth, targetHeight, true, false, true);
				_localFileCache.put(recipe.getIdMainPicture() + heightKey, img);

				return img;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public Dimension2D getImageSize(IRecipeForList recipe) {
			try {
				// A miss triggers the CacheLoader; any load failure, which the cache rethrows
				// wrapped, becomes null.
				return _imageSizeCache.get(recipe.getIdMainPicture());
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public Region createCellTemplate(IRecipeForList item) {
			Label lb = new Label(item.getTitle());
			lb.setMaxWidth(Double.MAX_VALUE);
			StackPane.setAlignment(lb, Pos.BOTTOM_LEFT);

			StackPane template = new StackPane(lb);
			template.getStyleClass().add("rcpdescript");

			return template;
		}

		@Override
		public int getItemIndex(IRecipeForList item) {
			// The position is looked up by recipe id, not by object identity.
			return _currentRecipeQueryResult.findRecipeNdx(item.getId());
		}
	}

}
