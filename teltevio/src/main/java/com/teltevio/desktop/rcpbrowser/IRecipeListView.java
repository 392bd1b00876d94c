/*
 * Contract for a recipe result view: its JavaFX node, a query result to show, the selected ids,
 * and show, hide and clear hooks.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.commons.items.IRecipeQueryResult;

import javafx.scene.Node;

public interface IRecipeListView {

    public Node getNode();

    public void setRecipeQueryResult(IRecipeQueryResult queryResult);

    public void onHide();

    public void onShow();

    public int[] getSelectedRecipeIds();

    public void syncRecipeSelection();

    public void clear();
}
