/*
 * Draws each row of the website filter tree with the site name, a bookmark icon and a badge
 * holding that site's count from the current query result's website facets. ItemType resolves an
 * item to a kind whose renderer writes the row text. Because WEB_SITE is the only kind, every
 * non-null item is treated as a website and cast to WebsiteTreeItem. Empty cells clear icon, text
 * and badge, and the package-level updateBadge() lets the owning tree refresh counts without
 * re-rendering the row.
 */
package com.teltevio.desktop.web;

import com.teltevio.clientcore.web.WebQueryResult;
import com.teltevio.commons.items.IHierarchicalItem;
import com.teltevio.commons.websearch.Website;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.controls.tree.CDRTreeCell;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.List;

import javafx.css.PseudoClass;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.text.Text;

class WebsiteTreeCell extends CDRTreeCell<IHierarchicalItem> {
    /**
     * Created once per cell and reused for every item the cell shows.
     */
    private final Text _siteIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.BOOKMARK_OUTLINE, "24px");

    @FunctionalInterface
    private interface ItemRenderer {
        void render(WebsiteTreeCell cell, IHierarchicalItem item);
    }

    private static class WebSiteItemRenderer implements ItemRenderer {
        @Override
        public void render(WebsiteTreeCell cell, IHierarchicalItem item) {
            // This cast throws ClassCastException for any IHierarchicalItem that is not a
            // WebsiteTreeItem.
            Website site = ((WebsitesFilterTreeModel.WebsiteTreeItem) item)._site;
            cell._rowNode.setText(site.getName());
        }
    }

    private enum ItemType {
        /**
         * No pseudo class is given, so applyPseudoClass leaves the cell's style state untouched
         * for this kind.
         */
        WEB_SITE(null, new WebSiteItemRenderer());

        PseudoClass PSEUDO_CLASS;
        ItemRenderer _itemRenderer;

        ItemType(String pseudoClass, ItemRenderer itemRenderer) {
            if (pseudoClass != null) {
                PSEUDO_CLASS = PseudoClass.getPseudoClass(pseudoClass);
            }
            _itemRenderer = itemRenderer;
        }

        /**
         * Turns the pseudo class on when the given type is this constant and off otherwise.
         */
        void applyPseudoClass(WebsiteTreeCell cell, ItemType itemType) {
            if (PSEUDO_CLASS != null) {
                cell.pseudoClassStateChanged(PSEUDO_CLASS, itemType == this);
            }
        }

        public ItemRenderer getItemRenderer() {
            return _itemRenderer;
        }

        /**
         * Null maps to null; any other item maps to WEB_SITE without checking its class.
         */
        static ItemType findItemType(IHierarchicalItem item) {
            if (item == null) {
                return null;
            }
            return WEB_SITE;
        }
    }

    public WebsiteTreeCell(WebsitesFilterTree treeView, ContextMenu contextMenu, List<MenuItem> menuItems) {
        super(treeView, menuItems, true, true);
        setContextMenu(contextMenu);
    }

    @Override
    public void renderCellData(IHierarchicalItem item, boolean currentSelectedState) {
        if (item == null) {
            _rowNode.setIcon(null);
            _rowNode.setText(null);
            _rowNode.setBadge(null);
        } else {
            ItemType itemType = ItemType.findItemType(item);
            // findItemType cannot return null here because item is non-null.
            itemType.getItemRenderer().render(this, item);
            _rowNode.setIcon(getItemIcon(itemType));
            updateBadge(itemType);
        }
    }

    void updateBadge() {
        ItemType itemType = ItemType.findItemType(getItem());
        updateBadge(itemType);
    }

    private void updateBadge(ItemType itemType) {
        // A value of -1 means no badge, which happens when there is no current query result or the
        // item is not a website.
        int badgeValue = -1;
        if (itemType == ItemType.WEB_SITE) {
            WebQueryResult result = JfxAppComponents.getWebModuleController().getBrowserState().getCurrentQueryResult();
            if (result != null) {
                // The lookup key is the cell's item id, which for a WebsiteTreeItem is the site
                // id.
                badgeValue = result.getWebSitesFacetsLookup().get(getItem().getId());
            }
        }

        // For example, a facet count of 12 shows "12", while -1 passes null and hides the badge.
        _rowNode.setBadge(badgeValue != -1 ? String.valueOf(badgeValue) : null);
    }

    private Text getItemIcon(ItemType itemType) {
        switch (itemType) {
            case WEB_SITE:
                return _siteIcon;
        }
        return null;
    }
}
