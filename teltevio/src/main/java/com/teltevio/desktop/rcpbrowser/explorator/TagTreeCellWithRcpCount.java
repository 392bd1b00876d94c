/*
 * Tag tree cell that shows, as a badge, the number of recipes in its tag according to the current
 * query result. The count is recomputed every time the cell renders its data, and also when
 * TagsFilterTreeView asks every managed cell to refresh.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.commons.items.Tag;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.controls.TagsSelectorTreeView;

import java.util.List;

import javafx.scene.control.MenuItem;

class TagTreeCellWithRcpCount extends TagsSelectorTreeView.TagTreeCell {

  public TagTreeCellWithRcpCount(TagsFilterTreeView treeView, TagContextMenu contextMenu, List<MenuItem> editTagMenuItems) {
    super(treeView, contextMenu, editTagMenuItems);
  }

  @Override
  public void renderCellData(Tag item, boolean currentSelectedState) {
    super.renderCellData(item, currentSelectedState);
    updateRcpCount();
  }

  public void updateRcpCount() {
    // An empty cell is skipped. When there is no query result yet, the badge is set to an empty
    // string instead of a number.
    if (getItem() == null) return;

    RecipeQueryResult result = JfxAppComponents.getRecipeBrowserController().getState().getCurrentQueryResult();
    String rcpCount = result == null ? "" : String.valueOf(result.getNbrRecipesInTag(getItem().getId()));

    // Render count
    _rowNode.setBadge(rcpCount);
  }
}
