/*
 * Shows the websites present in the latest search result's facets as a checkable filter tree.
 * Checking sites pushes their ids to the web recipes search model as the site filter. Cells come
 * from a managed factory that registers every WebsiteTreeCell, so the tree can walk its live cells
 * to refresh selection state or badges. On each search result event, the facet site ids are
 * resolved against the website list and the flat model is replaced with the matching sites.
 */
package com.teltevio.desktop.web;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.web.WebModuleEvents;
import com.teltevio.clientcore.web.WebQueryResult;
import com.teltevio.clientcore.web.WebsiteList;
import com.teltevio.commons.items.IHierarchicalItem;
import com.teltevio.commons.websearch.Website;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.controls.ManagedListCells;
import com.teltevio.desktop.controls.tree.CDRTreeCell;
import com.teltevio.desktop.controls.tree.CDRTreeView;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

/**
 * Tree of the websites found in the search result facets, used as a filter
 */
public class WebsitesFilterTree extends CDRTreeView<IHierarchicalItem> {
    private WebsitesFilterTreeModel _treeModel;

    /**
     * Each created cell is registered so iterateCells can reach it later; no context menu or menu
     * items are attached.
     */
    private ManagedListCells<ListView<IHierarchicalItem>, ListCell<IHierarchicalItem>, CDRTreeCell<IHierarchicalItem>> _managedCellFactory = new ManagedListCells<ListView<IHierarchicalItem>, ListCell<IHierarchicalItem>, CDRTreeCell<IHierarchicalItem>>() {
        @Override
        public CDRTreeCell<IHierarchicalItem> call(ListView<IHierarchicalItem> param) {
            WebsiteTreeCell cell = new WebsiteTreeCell(WebsitesFilterTree.this, null, null);
            registerNewCell(cell);
            return cell;
        }
    };
    private ManagedListCells.CellIterationCallback<CDRTreeCell<IHierarchicalItem>> _badgeUpdater = cell -> {
        ((WebsiteTreeCell)cell).updateBadge();
        return true;
    };

    public WebsitesFilterTree() {
        // A null set of checked ids clears the filter with an empty array; otherwise the boxed ids
        // are unboxed in stream order, e.g. [3, 7] becomes {3, 7}.
        super(true, checkedTagIds -> {
            if (checkedTagIds != null) {
                int[] tagArray = checkedTagIds.stream().mapToInt(i -> i).toArray();
                AppComponents.getWebRecipesSearchModel().setSiteIds(tagArray);
            } else {
                AppComponents.getWebRecipesSearchModel().setSiteIds(new int[0]);
            }
        });

        setId("websites-filter");
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        _treeModel = new WebsitesFilterTreeModel();

        setManagedCellFactory(_managedCellFactory);
        setModelAdapter(_treeModel);

        // Make all cells non-selected at first
        updateCellsSelectionState(false);

        JfxAppComponents.getWebModuleEventBus().register(this);
    }
    private void updateCellsSelectionState(boolean animate) {
        _managedCellFactory.iterateCells(cell -> {
            cell.updateSelectionState(animate);
            return true;
        });
    }

    @Subscribe
    public void onRecipeQueryResultReceived(WebModuleEvents.SearchResultReceivedEvent event) {
        WebsiteList websiteList = JfxAppComponents.getWebModuleController().getWebsiteList();

        List<WebQueryResult.WebsiteFacet> websitesFacets = event.getResult().getWebsitesFacets();
        // Facets whose site id is unknown to the website list are dropped, so the tree may show
        // fewer rows than there are facets; order follows the facet order.
        List<Website> sites = new ArrayList<>(websitesFacets.size());

        for (WebQueryResult.WebsiteFacet websiteFacet : websitesFacets) {
            Website site = websiteList.getSite(websiteFacet._siteId);
            if (site != null) {
                sites.add(site);
            }
        }

        // Replaces the whole flat model, discarding the sites from the previous result.
        _treeModel.setSites(sites);
    }
}
