package com.teltevio.desktop.web;

import com.teltevio.commons.items.IHierarchicalItem;
import com.teltevio.commons.websearch.Website;
import com.teltevio.desktop.controls.tree.CDRTreeViewModelAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Website Facets filter tree model
 */
public class WebsitesFilterTreeModel extends CDRTreeViewModelAdapter<IHierarchicalItem> {
    /**
     * Flat item wrapping a website, without children.
     * The ID is based on the id of the website.
     */
    public static class WebsiteTreeItem implements IHierarchicalItem {
        /**
         * Must be non-null, because getId reads the website's id.
         */
        Website _site;
        /**
         * Items are flat, so this stays null unless it is set from outside.
         */
        WebsiteTreeItem _parent;

        public WebsiteTreeItem(Website site) {
            _site = site;
        }

        @Override
        public int getId() {
            return _site.getId();
        }

        @Override
        public List getChilds() {
            // This is a shared immutable empty list, and adding to it throws
            // UnsupportedOperationException.
            return Collections.EMPTY_LIST;
        }

        @Override
        public WebsiteTreeItem getParent() {
            return _parent;
        }
    }

    public WebsitesFilterTreeModel() {
        super(false);
    }

    /**
     * Favorite websites are currently ignored
     */
    public void setFavoriteSites(Collection<Website> favoriteSites) {
    }

    /**
     * Set the sites as a flat list
     */
    public void setSites(Collection<Website> sites) {
        // Built separately so the flat model is replaced by one setAll call. An empty collection
        // clears the tree.
        List<IHierarchicalItem> newList = new ArrayList<>();
        for (Website site: sites) {
            newList.add(new WebsiteTreeItem(site));
        }
        getFlatModel().setAll(newList);
    }

    /**
     * Every item built by setSites is a WebsiteTreeItem, so all of them are checkable.
     */
    @Override
    public boolean isItemCheckable(IHierarchicalItem item) {
        // Only website items are checkable
        return item instanceof WebsiteTreeItem;
    }

    @Override
    public boolean isItemEditable(IHierarchicalItem item) {
        // No item is editable
        return false;
    }
}
