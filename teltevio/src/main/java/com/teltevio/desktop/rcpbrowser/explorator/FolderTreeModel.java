/*
 * Supplies the rows of the folder filter tree: a synthetic "all recipes" folder pinned first,
 * followed by the root folder's direct children taken from the folder manager's immutable model.
 * The synthetic folder reports no path, children, parent or depth and cannot be edited, while no
 * row at all is checkable. loadModel rebuilds the flat list, and insertion indexes are shifted by
 * one so the pinned row stays on top.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.tree.CDRTreeViewModelAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FolderTreeModel extends CDRTreeViewModelAdapter<Folder> {

    /**
     * Sentinel id of the synthetic row; FoldersFilterTreeView maps this id, and also -1, back to
     * this item.
     */
    public static final int ALL_MY_RECIPES_ITEM_ID = -999;

    /**
     * Parent id -1 and a fresh random UUID set it apart from stored folders; the overrides keep it
     * a childless, parentless top-level leaf.
     */
    private final Folder _allMyRecipesItem = new Folder(ALL_MY_RECIPES_ITEM_ID, -1, R.text("foldertreemodel.allnode"), UUID.randomUUID()) {

        private List<Folder> emptyList = Collections.unmodifiableList(new ArrayList<Folder>(0));

        @Override
        public List<Folder> getFolderPath() {
            return emptyList;
        }

        public String getFolderPathAsString() {
            return getTitle();
        }

        @Override
        public List<Folder> getChilds() {
            return emptyList;
        }

        @Override
        public Folder getParent() {
            return null;
        }

        public int getDepth(boolean recount) {
            return 0;
        }
    };

    public FolderTreeModel() {
        super(false);
        loadModel();
    }

    @Override
    public boolean isItemCheckable(Folder item) {
        return false;
    }

    @Override
    public boolean isItemEditable(Folder item) {
        // Identity comparison, so only the synthetic instance is protected and every real folder
        // stays editable.
        return item != _allMyRecipesItem;
    }

    public Folder getAllMyRecipesItem() {
        return _allMyRecipesItem;
    }

    public void loadModel() {

        ImmutableFoldersModel folders = AppComponents.getFolderManager().getImmutableFoldersModel();

        // Without a folders model the current rows are left as they are.
        if(folders == null)
            return;

        getFlatModel().setAll(_allMyRecipesItem);
        getFlatModel().addAll(folders.getRootFolder().getChilds());

        // Reset the expanded state for the root's direct descendant.
        for (Folder f : folders.getRootFolder().getChilds()) {
            // setAll replaced the list with top-level rows only, so collapsing and re-expanding
            // each still-expanded folder inserts its children again.
            if(isExpanded(f)) {
                collapseNode(f);
                expandNode(f);
            }
        }
    }

    @Override
    protected int calculateInsertionNdx(Folder item) {
        // Slot 0 belongs to the synthetic row, so an index of 0 from the base class becomes 1.
        return super.calculateInsertionNdx(item) + 1;
    }
}
