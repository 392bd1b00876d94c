/*
 * Keeps a single-selection list of source ids in step with the shared recipe search model, in both
 * directions. A user pick is written to the model through setSource, and a model change is
 * mirrored back into the selection by synchSelection. Events from the app and browser buses enable
 * the list when a collection is ready and disable it when the collection closes. They also replace
 * the items when the source filter loads and refresh each cell's recipe count when query results
 * arrive. _blockSelectionEvent is raised around every programmatic selection or item change so the
 * listener does not echo it back into the model.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.indexer.RecipeSearchModel;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.clientcore.rcpbrowser.SearchClient;
import com.teltevio.desktop.controls.ManagedListCells;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserController;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserEvents;
import com.google.common.eventbus.Subscribe;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

public class SourcesFilterTreeView extends ListView<String> {

  /**
   * Indicates to internal mechanism that we do not want to generate user triggered events
   */
  private boolean _blockSelectionEvent = false;

  /**
   * Registers each cell it creates, so that iterateCells can later visit every live SourceCell.
   */
  private ManagedListCells<ListView<String>, ListCell<String>, SourceCell> _managedCellFactory
          = new ManagedListCells<ListView<String>, ListCell<String>, SourceCell>() {
    @Override
    public SourceCell call(ListView<String> param) {
      SourceCell cell = new SourceCell();
      registerNewCell(cell);
      return cell;
    }
  };

  /**
   * Callback to traverse all cells and update their number of recipe
   */
  private ManagedListCells.CellIterationCallback<SourceCell> _rcpCountUpdater = cell -> {
    // Each visited cell recomputes its own recipe count from the latest query result.
    cell.updateRcpCount();
    return true;
  };

  public SourcesFilterTreeView(IAppEventBus appEventBus, IRcpBrowserEventBus browserEventBus) {

    // Starts disabled and stays so until a RecipeCollectionReadyEvent arrives, so no source can be
    // picked before a collection exists.
    setDisable(true);
    getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    getStyleClass().addAll("cdr-tree-view");

    // Register to global and local event bus
    appEventBus.register(this);
    browserEventBus.register(this);

    setCellFactory(_managedCellFactory);

    // A cleared selection arrives here as null and is passed on, which clears the model's source
    // filter.
    getSelectionModel().selectedItemProperty().addListener((observable, oldValue, selectedSourceId) -> {
      if (_blockSelectionEvent) {
        return; // Ignore!
      }
      // may be null, if nothing is selected
      onSourceSelected(selectedSourceId);
    });
  }

  /**
   * Call setSource on currently active search model. Note that treeview is disabled if no collection is opened
   */
  private void onSourceSelected(String selectedSource) {
    AppComponents.getRecipeSearchModel().setSource(selectedSource);
  }

  @Subscribe
  public void onCollectionReady(final RecipeBrowserController.RecipeCollectionReadyEvent event) {
    setDisable(false);
  }

  @Subscribe
  public void onCollectionClosed(final AppEvents.CollectionClosedEvent event) {
    setDisable(true);
  }

  @Subscribe
  public void onCollectionOpeningEvent(final AppEvents.CollectionOpeningEvent event) {
    // The flag keeps this reset from writing a null source into the search model while the new
    // collection opens.
    _blockSelectionEvent = true;
    getSelectionModel().clearSelection();
    _blockSelectionEvent = false;
  }

  @Subscribe
  public void onRecipeQueryResultReceived(RecipeBrowserEvents.RecipeQueryResultReceived event) {
    _managedCellFactory.iterateCells(_rcpCountUpdater);
  }

  @Subscribe
  public void onRecipeSearchModelChange(final RecipeSearchModel.RecipeSearchModelChangedEvent event) {
    synchSelection();
  }

  /**
   * Sets the selection from the model's source, and clears it when that source is null. The flag
   * prevents the listener from calling setSource again with the value just read.
   */
  private void synchSelection() {
    _blockSelectionEvent = true;
    RecipeSearchModel searchModel = AppComponents.getRecipeSearchModel();
    if (searchModel.getSource() == null) {
      getSelectionModel().clearSelection();
    } else {
      getSelectionModel().select(searchModel.getSource());
    }
    _blockSelectionEvent = false;
  }

  @Subscribe
  public void onFilterSourcesLoaded(final SearchClient.OnSourcesFilterLoaded event) {
    _blockSelectionEvent = true;
    // Replacing the items can change the current selection, so the flag stops that change from
    // reaching the model. synchSelection then re-selects the model's source within the new list.
    getItems().setAll(event.getSources());
    _blockSelectionEvent = false;
    synchSelection();
  }
}
