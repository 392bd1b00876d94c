/*
 * Displays a recipe query result as a multi-select JavaFX list. Its rows are RecipeListFormatCell
 * instances created and tracked by a managed cell factory, so all cells can be resized together
 * when the zoom-bound fixed cell size changes. Selection flows both ways: a listener pushes user
 * selection into the shared browser state, and syncRecipeSelection pulls the state's selection
 * back with that listener detached. onShow attaches the listener and the size binding, onHide
 * detaches them and empties the list, and setRecipeQueryResult replaces the items. Rows whose
 * recipe is still null request paging through loadPageContainingIndex, which is gated by the
 * config's loader and by a flag held while a fresh result settles.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.ClientCoreRes;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.IRecipeQueryResult;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.desktop.controls.ListViewSkinEx;
import com.teltevio.desktop.controls.ManagedListCells;
import com.teltevio.desktop.controls.QLabel;
import com.teltevio.desktop.utils.StyleUtils;
import com.teltevio.desktop.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Skin;
import javafx.scene.image.Image;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

/**
 * <p>
 * Holds the recipe list, including underlying format cells, scrolling info and abstraction to load elements via paging.
 */
public class RecipeListView extends ListView<IRecipeForList> implements IRecipeListView
		{
		/**
		 * Row height runs linearly from MIN_ROW_HEIGHT at zoom 0 to MAX_ROW_HEIGHT at zoom 100;
		 * see the binding in onShow.
		 */
		private static final int MIN_ROW_HEIGHT=24;
		private static final int MAX_ROW_HEIGHT=160;
		private static final int ROW_HEIGHT_RANGE=MAX_ROW_HEIGHT-MIN_ROW_HEIGHT;

		/**
		 * Copied from the browser state each time the fixed cell size changes, then handed to
		 * every cell.
		 */
		private int _zoomPercent;

		/**
		 * Each new cell is registered so that iterateCells can later reach every cell this factory
		 * created.
		 */
		private ManagedListCells<ListView<IRecipeForList>,ListCell<IRecipeForList>,RecipeListFormatCell> _managedCellFactory=new ManagedListCells<ListView<IRecipeForList>,ListCell<IRecipeForList>,RecipeListFormatCell>()
			{
			@Override
			public ListCell<IRecipeForList> call(ListView<IRecipeForList> param)
				{
				RecipeListFormatCell cell=new RecipeListFormatCell(RecipeListView.this);
				registerNewCell(cell);
				return cell;
				}
			};

		/**
		 * Applied to each registered cell whenever the fixed cell size changes.
		 */
		private ManagedListCells.CellIterationCallback<RecipeListFormatCell> _cellResizeUpdater=cell ->
			{
			cell.updateCellHeight(getFixedCellSize(),_zoomPercent);
			return true;
			};

		/**
		 * True from the moment a new or refreshed result is set until the next pulse, so the cell
		 * updates caused by replacing the items don't request pages.
		 */
		private boolean _disablePageLoader=false;
		/**
		 * Holds all the contextual information, callbacks, config for the current recipe list
		 */
		private RecipeListViewConfig _config;
		/**
		 * Pushes user selection into the browser state; it is detached whenever the code itself
		 * changes the selection.
		 */
		private ChangeListener<IRecipeForList> _listSelectionListener=(observable,oldValue,selectedRecipe) ->
			{
			int selectedIndex=getSelectionModel().getSelectedIndex();
			onRecipeSelected(selectedRecipe,selectedIndex);
			};
		private ChangeListener<Number> _cellSizeListener=(observable,oldValue,newValue) ->
			{
			_zoomPercent=_config._browserState.zoomListModePercentProperty().get();
			_managedCellFactory.iterateCells(_cellResizeUpdater);
			};


		public RecipeListView(RecipeListViewConfig recipeListViewConfig)
			{
			_config=recipeListViewConfig;
			getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
			setCellFactory(_managedCellFactory);
			// Stays hidden until onShow binds the row height and attaches the selection listener.
			setVisible(false);
			QLabel noRcpMessage=QLabel.withLabel("recipelistviewpanel.norecipemsg");
			StackPane.setAlignment(noRcpMessage,Pos.TOP_LEFT);
			setPlaceholder(noRcpMessage);
			// The flag is read only here, so calling setEnableDrag after the view is built has no
			// effect on it.
			if(_config._enableDrag)
				{
				setOnDragDetected(mouseEvent -> startSelectionDrag(mouseEvent));
				}
			}


		public RecipeListViewConfig getRecipeListViewConfig()
			{
			return _config;
			}


		/**
		 * @see IRecipeListView#getSelectedRecipeIds()
		 */
		@Override
		public int[] getSelectedRecipeIds()
			{
			List<IRecipeForList> recipes=getSelectionModel().getSelectedItems();
			// Null entries, which are rows whose page hasn't loaded, are skipped, so the array can
			// be shorter than the selection.
			return recipes.stream().filter(recipe -> recipe!=null).mapToInt(IRecipeForList::getId).toArray();
			}


		private void startSelectionDrag(MouseEvent mouseEvent)
			{
			// Copied so nulls can be removed without touching the selection model's read-only
			// list.
			List<IRecipeForList> recipes=new ArrayList<>(getSelectionModel().getSelectedItems());
			recipes.removeIf(recipe -> recipe==null);
			if(recipes.size()>0)
				{
				Dragboard dragboard=DragUtils.startDrag(this,recipes);

				// The label is put in an off-screen styled Scene so the snapshot uses the app's
				// CSS. The snapshot then becomes the drag image, centred horizontally on the
				// pointer.
				Label renderer=new Label();
				{
				if(recipes.size()>1)
					{
					// For three recipes the label reads 3, a space, then the localized
					// drag.recipes text.
					renderer.setText(recipes.size()+" "+ClientCoreRes.text("drag.recipes"));
					}
				else
					{
					renderer.setText(recipes.get(0).getTitle());
					}
				renderer.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
				Group group=new Group(renderer);
				Scene s=new Scene(group,700,100,Color.WHITE);
				StyleUtils.styleScene(s);
				}
				Image dragIcon=renderer.snapshot(null,null);
				dragboard.setDragView(dragIcon);
				dragboard.setDragViewOffsetX(dragIcon.getWidth()/2);
				}

			// Consumed even when nothing was selected, so no drag starts.
			mouseEvent.consume();
			}


		@Override
		protected Skin<?> createDefaultSkin()
			{
			return new ListViewSkinEx<>(this);
			}


		private void makeRowVisible(int row)
			{
			scrollTo(row);
			}


		private void scrollToTop()
			{
			scrollTo(0);
			}


		@Override
		public Node getNode()
			{
			return this;
			}


		@Override
		public void setRecipeQueryResult(IRecipeQueryResult result)
			{
			// Unsubscribe from selection change while the items are replaced
			IRecipeForList selectedRecipe=_config._browserState.getSelectedRecipe();
			getSelectionModel().selectedItemProperty().removeListener(_listSelectionListener);
			getSelectionModel().clearSelection();
			if(result==null)
				{
				getItems().clear();
				}
			else
				{
				if(!result.wasAppended())
					{
					// Paused only for a non-appended result; appended pages leave loading on so
					// scrolling further can keep requesting pages.
					_disablePageLoader=true;
					}
				getItems().setAll(result.getRecipes());
				if(!result.wasAppended())
					{
					if(!result.isRefresh())
						{
						// A refresh keeps the scroll position; only a new query jumps to the top.
						scrollToTop();
						}

					// Platform.runLater, otherwise page loader may be triggered after queryResult has been set
					Platform.runLater(() -> _disablePageLoader=false);
					}
				}

			// Done while the listener is detached, so restoring the selection doesn't write back
			// into the browser state.
			getSelectionModel().select(selectedRecipe);
			// Resubscribe to selection change
			getSelectionModel().selectedItemProperty().addListener(_listSelectionListener);
			}


		@Override
		public void onHide()
			{
			setVisible(false);
			// Emptying the items means a later show starts without stale rows.
			clear();
			getSelectionModel().selectedItemProperty().removeListener(_listSelectionListener);
			// onShow and onHide must alternate, since each onShow adds the selection and size
			// listeners again.
			fixedCellSizeProperty().unbind();
			fixedCellSizeProperty().removeListener(_cellSizeListener);
			}


		@Override
		public void onShow()
			{
			getSelectionModel().selectedItemProperty().addListener(_listSelectionListener);

			SimpleIntegerProperty zoom=_config._browserState.zoomListModePercentProperty();
			// Integer arithmetic: zoom 50 gives 50*136/100+24 = 92, zoom 33 gives 4488/100 = 44,
			// plus 24 = 68, and zoom 0 and 100 give 24 and 160.
			fixedCellSizeProperty().bind(zoom.multiply(ROW_HEIGHT_RANGE).divide(100).add(MIN_ROW_HEIGHT));
			fixedCellSizeProperty().addListener(_cellSizeListener);

			setVisible(true);
			}


		@Override
		public void syncRecipeSelection()
			{
			BaseRecipeBrowserState.SelectedRecipeInfo selectedRecipeInfo=_config._browserState.getSelectedRecipeInfo();

			MultipleSelectionModel<IRecipeForList> selectionModel=getSelectionModel();

			IRecipeForList currentSelection=selectionModel.selectedItemProperty().get();
			// Compares ids rather than objects, so a reloaded copy of the selected recipe causes
			// no reselect or scroll.
			if(currentSelection==null||currentSelection.getId()!=selectedRecipeInfo.getRecipeId())
				{
				// Unsubscribe from list model change to avoid an inf loop with:
				// KeyEvent (updates recipe selection model), synch, which triggers recipe selection model,
				// which triggers a sync etc.
				selectionModel.selectedItemProperty().removeListener(_listSelectionListener);
				selectionModel.clearSelection();
				// Selects by the index held in the browser state, which must match the recipe's
				// position in the current items.
				selectionModel.select(selectedRecipeInfo.getNdxInResult());
				selectionModel.selectedItemProperty().addListener(_listSelectionListener);

				makeRowVisible(selectedRecipeInfo.getNdxInResult());
				}
			}


		@Override
		public void clear()
			{
			// Leaves the list empty, so the placeholder message shows.
			getItems().setAll(new RecipeForList[0]);
			}


		public void loadPageContainingIndex(int index)
			{
			// With no loader set, placeholder rows stay as they are.
			if(_config._pageLoader!=null&&!_disablePageLoader)
				{
				_config._pageLoader.loadPageContainingIndex(index);
				}
			}


		private void onRecipeSelected(IRecipeForList selectedRecipe, int selectedIndex)
			{
			// Null selections, from clearing or from placeholder rows, leave the browser state's
			// selection unchanged.
			if(selectedRecipe!=null)
				{
				_config._browserState.setSelectedRecipe(selectedRecipe);
				}
			}


		public static enum RecipeType
			{
				DEFAULT,FRIEND,WEB
			}

		@FunctionalInterface
		public interface IImageUrlProvider
			{
			String getImageUrl(IRecipeForList recipe);
			}

		@FunctionalInterface
		public interface ICustomInfoRenderer
			{
			/**
			 * @param recipe
			 * @param label
			 * @param layouts
			 *            position of this renderer relative to the others in the cell
			 */
			void renderCustomInfo(IRecipeForList recipe, Label label, RecipeListCellPane.Layouts layouts);
			}

		@FunctionalInterface
		public interface IPageLoader
			{
			void loadPageContainingIndex(int index);
			}


		/**
		 * Settings and callbacks that the view and its cells read. Browser state, recipe type and
		 * image URL provider are fixed at construction; the rest can be set later, but drag is
		 * read only when the view is built.
		 */
		public static class RecipeListViewConfig
			{
			private final BaseRecipeBrowserState _browserState;
			private final RecipeListView.RecipeType _recipeType;
			private final IImageUrlProvider _imageUrlProvider;

			/**
			 * Allow cells to be dragged
			 */
			private boolean _enableDrag;
			/**
			 * Allow recipe list view to display an additional info panel in its cells
			 */
			private ICustomInfoRenderer _customInfoRenderer;
			private IPageLoader _pageLoader;
			
			private ContextMenu _recipeContextMenu;


			public RecipeListViewConfig(BaseRecipeBrowserState browserState, RecipeListView.RecipeType recipeType, IImageUrlProvider imageUrlProvider)
				{
				_browserState=browserState;
				_recipeType=recipeType;
				_imageUrlProvider=imageUrlProvider;
				// Drag is on unless setEnableDrag(false) is called before the view is built.
				_enableDrag=true;
				}


			public void setEnableDrag(boolean enableDrag)
				{
				_enableDrag=enableDrag;
				}


			public void setCustomInfoRenderer(ICustomInfoRenderer customInfoRenderer)
				{
				_customInfoRenderer=customInfoRenderer;
				}


			public void setPageLoader(IPageLoader pageLoader)
				{
				_pageLoader=pageLoader;
				}

			
			public void setRecipeContextMenu(ContextMenu recipeContextMenu)
				{
				_recipeContextMenu=recipeContextMenu;
				}


			public BaseRecipeBrowserState getBrowserState()
				{
				return _browserState;
				}


			public RecipeListView.RecipeType getRecipeType()
				{
				return _recipeType;
				}


			public IImageUrlProvider getImageUrlProvider()
				{
				return _imageUrlProvider;
				}


			public boolean isEnableDrag()
				{
				return _enableDrag;
				}


			public ICustomInfoRenderer getCustomInfoRenderer()
				{
				return _customInfoRenderer;
				}


			public IPageLoader getPageLoader()
				{
				return _pageLoader;
				}


			public ContextMenu getRecipeContextMenu()
				{
				return _recipeContextMenu;
				}
			
			}
		}
