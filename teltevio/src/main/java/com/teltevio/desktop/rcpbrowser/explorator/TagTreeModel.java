package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Tag;
import com.teltevio.desktop.controls.tree.CDRTreeViewModelAdapter;

public class TagTreeModel extends CDRTreeViewModelAdapter<Tag> {

  public TagTreeModel(boolean autoCheckParent) {
    super(autoCheckParent);

    // If no tags model is available yet, the tree stays empty until loadModel is called again.
    loadModel();
  }

  @Override
  public boolean isItemCheckable(Tag data) {
    if (data == null) {
      return false;
    }
    // A tag is checkable only if it has a parent and that parent is not the root.
    return data.getParent() != null && data.getParent().getId() != Tag.ROOT_PARENT_ID;
  }

  @Override
  public boolean isItemEditable(Tag data) {
    return true;
  }

  /**
   * Reload the tag model
   */
  public void loadModel() {

    ImmutableTagsModel tags = AppComponents.getTagManager().getImmutableTagsModel();
    // With no tags model, the current items are kept unchanged.
    if (tags == null) return;

    // Set all children of the root tag as roots of model
    getFlatModel().setAll(tags.getRootTag().getChilds());

    // Expand all nodes that where expanded - reset their state.
    tags.getRootTag().getChilds().forEach(tag -> {
      if (isExpanded(tag)) {
        collapseNode(tag);
        expandNode(tag);
      }
    });
  }

}
