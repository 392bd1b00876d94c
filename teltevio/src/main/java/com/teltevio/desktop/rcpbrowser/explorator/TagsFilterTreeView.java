/*
 * Tag tree whose checked tags become the search model's tag filter, through the callback given to
 * the superclass. Its checkboxes also follow that model back. When the model changes, it checks
 * the model's tags and re-renders every cell. A new query result refreshes each cell's recipe
 * count, and an opening collection resets the adapter's states.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.indexer.RecipeSearchModel;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.commons.items.Tag;
import com.teltevio.desktop.controls.ManagedListCells;
import com.teltevio.desktop.controls.TagsSelectorTreeView;
import com.teltevio.desktop.controls.tree.CDRTreeCell;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserEvents;
import com.google.common.eventbus.Subscribe;

import javafx.application.Platform;
import javafx.scene.control.ListView;

public class TagsFilterTreeView extends TagsSelectorTreeView {

  /**
   * The cast assumes each managed cell was built by createCell below, which returns only
   * TagTreeCellWithRcpCount.
   */
  private ManagedListCells.CellIterationCallback<CDRTreeCell<Tag>> _rcpCountUpdater = cell -> {
    ((TagTreeCellWithRcpCount) cell).updateRcpCount();
    return true;
  };

  private ManagedListCells.CellIterationCallback<CDRTreeCell<Tag>> _stateUpdater = cell -> {
    cell.renderCheckbox();
    cell.updateSelectionState(true);
    return true;
  };

  public TagsFilterTreeView(IAppEventBus appEventBus, IRcpBrowserEventBus browserEventBus) {
    super(checkedTags -> {
      AppComponents.getRecipeSearchModel().setTags(checkedTags);
    }, false);

    appEventBus.register(this);
    browserEventBus.register(this);
  }

  @Override
  protected CDRTreeCell<Tag> createCell(ListView<Tag> param) {

    // Create cell
    return new TagTreeCellWithRcpCount(this, _tagContextMenu, _editTagMenuItems);
  }

  @Subscribe
  public void onRecipeSearchModelChange(final RecipeSearchModel.RecipeSearchModelChangedEvent event) {
    // runLater queues the update on the JavaFX application thread, so it runs there whichever
    // thread posted the event.
    Platform.runLater(() -> {
      getModelAdapter().setItemsChecked(event._model.getTags());
      // Checking items in the adapter does not redraw cells already shown, so each one re-renders
      // its checkbox and selection state.
      _managedCellFactory.iterateCells(_stateUpdater);
    });
  }

  @Subscribe
  public void onRecipeQueryResultReceived(RecipeBrowserEvents.RecipeQueryResultReceived event) {
    _managedCellFactory.iterateCells(_rcpCountUpdater);
  }

  @Subscribe
  public void onCollectionOpeningEvent(AppEvents.CollectionOpeningEvent event) {
    getModelAdapter().resetStates();
  }
}
