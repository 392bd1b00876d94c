/*
 * Flattens the tag tree depth-first into an observable list, with the root tag always first and
 * one tag and its subtree optionally left out. It subscribes to no events, so the list reflects
 * the tags as they stood at construction.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.Tag;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class FlatListTagModel {

  private ObservableList<Tag> _tagsItems = FXCollections.observableArrayList();
  private int _excludeTagId;

  public FlatListTagModel(int exludeTagId) {
    _excludeTagId = exludeTagId;
    load();
  }

  private void load() {
    _tagsItems.clear();

    _tagsItems.add(AppComponents.getTagManager().getRootTag());

    loadTags(AppComponents.getTagManager().getRootTag().getChilds());
  }

  /**
   * Appends without clearing; -1 turns exclusion off, and an excluded tag's children are skipped
   * with it.
   */
  public void loadTags(List<Tag> tags) {
    for (Tag tag : tags) {
      if (tag.getId() == _excludeTagId && _excludeTagId != -1) {
        continue;
      }

      _tagsItems.add(tag);
      loadTags(tag.getChilds());
    }
  }

  public ObservableList<Tag> getTagsItems() {
    return FXCollections.unmodifiableObservableList(_tagsItems);
  }

}
