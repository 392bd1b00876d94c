/*
 * List cell that shows one source name with a bookmark icon, plus a badge with the number of
 * recipes from that source in the current query result. A single row node is built once and reused
 * whenever the cell receives a new item.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.controls.tree.CDRTreeItemNode;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.control.ListCell;
import javafx.scene.text.Text;

class SourceCell extends ListCell<String> {

    private CDRTreeItemNode _rowNode;

    public SourceCell() {
        Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.BOOKMARK_OUTLINE, "24px");
        _rowNode = new CDRTreeItemNode(null, null, true, false);
        _rowNode.setIcon(icon);
        setGraphic(_rowNode);
    }

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);

        // Reused cells clear and hide the node, so an empty row never shows a previous name.
        if (empty || item == null) {
            _rowNode.setText(null);
            _rowNode.setVisible(false);
        } else {
            _rowNode.setVisible(true);
            _rowNode.setText(item);
            updateRcpCount();
        }
    }

    /**
     * Can be called outside updateItem to refresh only the badge; it does nothing on an empty
     * cell.
     */
    public void updateRcpCount() {
        if(getItem() == null)
            return;
        RecipeQueryResult queryResult = JfxAppComponents.getRecipeBrowserController().getState().getCurrentQueryResult();
        // Before any query result exists the badge is an empty string; after that it shows the
        // count as text.
        String badge = queryResult == null ? "" : String.valueOf(queryResult.getNbrRecipesInSource(getItem()));
        _rowNode.setBadge(badge);
    }
}
