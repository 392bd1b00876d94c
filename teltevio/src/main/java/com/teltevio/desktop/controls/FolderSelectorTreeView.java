/*
 * Shows folders in a single-selection tree, with a folder icon and each folder's title on every
 * row. Rows come from an anonymous managed cell factory that registers each cell it creates. This
 * lets a selection change walk every live cell and refresh its selection state. The tree's content
 * is supplied through a FolderTreeModel adapter.
 */
package com.teltevio.desktop.controls;

import com.teltevio.commons.items.Folder;
import com.teltevio.desktop.controls.tree.CDRTreeCell;
import com.teltevio.desktop.controls.tree.CDRTreeView;
import com.teltevio.desktop.rcpbrowser.explorator.FolderTreeModel;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.List;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.text.Text;

public class FolderSelectorTreeView extends CDRTreeView<Folder>
{
    /**
     * Each created cell is registered with the factory so that iterateCells can later reach it;
     * the cells get no context menu items.
     */
    private ManagedListCells<ListView<Folder>, ListCell<Folder>, CDRTreeCell<Folder>> _managedCellFactory = new ManagedListCells<ListView<Folder>, ListCell<Folder>, CDRTreeCell<Folder>>()
    {
        @Override
        public CDRTreeCell<Folder> call(ListView<Folder> param)
        {
            FolderTreeCell cell = new FolderTreeCell(FolderSelectorTreeView.this, null);
            registerNewCell(cell);

            return cell;
        }
    };

    public FolderSelectorTreeView()
    {
        getStyleClass().add("border");

        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        setManagedCellFactory(_managedCellFactory);
        setModelAdapter(new FolderTreeModel());

        // A change of the selected folder, including a change to none, triggers a refresh of every
        // registered cell.
        getSelectionModel().selectedItemProperty().addListener((observable, oldValue, selectedFolder) -> updateCellsSelectionState(selectedFolder));
    }

    /**
     * Asks every registered cell to update its selection state; the lambda returns true for each
     * cell.
     */
    private void updateCellsSelectionState(Folder selectedFolder)
    {
        // Boucle sur chaque cellule et met à jour son état de sélection
        final int[] folderId = new int[1];

        folderId[0] = selectedFolder != null ? selectedFolder.getId() : -1;

        _managedCellFactory.iterateCells(cell ->
        {
            cell.updateSelectionState(true);

            return true;
        });
    }

    /**
     * Sets the icon once, when the cell is built, so that reused cells keep it and only the text
     * changes per item.
     */
    private static class FolderTreeCell extends CDRTreeCell<Folder>
    {
        public FolderTreeCell(final FolderSelectorTreeView treeView, List<MenuItem> contextMenuItems)
        {
            super(treeView, contextMenuItems, false, false);

            final Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.FOLDER_OUTLINE, "18px");

            _rowNode.setIcon(icon);   // Icône de dossier pour chaque ligne
        }

        @Override
        public void renderCellData(Folder item, boolean currentSelectedState)
        {
            // For a null item the method returns at once and leaves the row's text unchanged.
            if (item == null)
                return;

            _rowNode.setText(item.getTitle());
        }
    }
}
