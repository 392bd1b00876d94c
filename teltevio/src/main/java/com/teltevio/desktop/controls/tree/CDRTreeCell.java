/*
 * Renders one hierarchical item per list row as an indented tree row, handing the visuals to a
 * CDRTreeItemNode and reading expansion, check and editability state from the owning CDRTreeView's
 * model adapter. updateItem resets or refills the row each time the cell is reused, computing
 * depth from the item's parent chain and whether the item is the selected one. Subclasses draw the
 * item through renderCellData and can opt into drag and drop by overriding supportDragDrop,
 * acceptDrag and the detect and drop hooks.
 */
package com.teltevio.desktop.controls.tree;

import com.teltevio.commons.items.IHierarchicalItem;

import java.util.List;

import javafx.animation.AnimationTimer;
import javafx.css.PseudoClass;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuItem;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

public abstract class CDRTreeCell<T extends IHierarchicalItem> extends ListCell<T>
{
    protected final CDRTreeItemNode _rowNode;
    private CDRTreeView<T> _treeView;
    /**
     * Last selection state the edit button was rendered for; renderEditButton compares against it
     * to decide whether an animated slide is needed.
     */
    private boolean        _selectedState;
    private int            _depth = 0;
    private final boolean  _showMenuButton;
    /**
     * Non-null from the first accepted drag-over until the pointer leaves the cell, so at most one
     * expand timer exists per hover.
     */
    private AnimationTimer _expandOnDragOverTimer;

    private static final PseudoClass DRAG_HOVER = PseudoClass.getPseudoClass("dragover");

    public CDRTreeCell(
        CDRTreeView<T> treeView, 
        List<MenuItem> contextMenuItems, 
        boolean showBadge,
        boolean showMenuButton)
    {
        _showMenuButton = showMenuButton;
        _treeView = treeView;
        setText(null);
        _rowNode = new CDRTreeItemNode(this, contextMenuItems, showBadge, showMenuButton);

        setupDragDropSupport();
    }

    private void setupDragDropSupport()
    {
        // Handlers are installed only when supportDragDrop returns true, and it is called from the
        // constructor, so an override must not depend on subclass fields that are assigned later.
        if (supportDragDrop())
        {
            setOnDragDetected(event -> {
                onDragDetected(event);
            });

            setOnDragDropped(event -> {
                onDragDropped(event);
            });

            // Leaving the cell clears the highlight and drops any pending expand, so hovering
            // again restarts the one-second wait.
            setOnDragExited(ev -> {
                pseudoClassStateChanged(DRAG_HOVER, false);

                if (_expandOnDragOverTimer != null)
                {
                    _expandOnDragOverTimer.stop();
                    _expandOnDragOverTimer = null;
                }
            });

            setOnDragOver(ev -> {
                if (acceptDrag(ev))
                {
                    if (_expandOnDragOverTimer == null)
                    {
                        // Expands the hovered node after one second of dragging over it.
                        _expandOnDragOverTimer = new AnimationTimer()
                        {
                            private long _startTime = System.nanoTime();

                            @Override
                            public void start()
                            {
                                super.start();
                                _startTime = System.nanoTime();
                            }

                            @Override
                            public void handle(long now)
                            {
                                // now is in nanoseconds, and dividing by 1,000,000 gives
                                // milliseconds: 1,200,000,000 ns elapsed gives 1200, which passes
                                // the 1000 limit and expands the node.
                                long duration = (now - _startTime) / 1000000;

                                if (duration > 1000)
                                {
                                    _treeView.getModelAdapter().expandNode(getItem());
                                    // The stopped timer stays referenced until drag exit, so the
                                    // node is expanded at most once per hover.
                                    stop();
                                }
                            }
                        };

                        _expandOnDragOverTimer.start();
                    }

                    // Only MOVE is offered, and only while acceptDrag holds; otherwise no transfer
                    // mode is accepted.
                    ev.acceptTransferModes(TransferMode.MOVE);
                }
            });

            setOnDragEntered(ev -> {
                if (acceptDrag(ev))
                {
                    pseudoClassStateChanged(DRAG_HOVER, true);
                }
            });
        }
    }

    /**
     * Called from updateItem for non-empty rows after the row graphic is set, with whether the
     * item is the tree's selected item.
     */
    public abstract void renderCellData(T item, boolean selectedState);
    
    protected boolean acceptDrag(DragEvent ev)
    {
        return false;
    }

    public boolean supportDragDrop()
    {
        return false;
    }

    protected void onDragDropped(DragEvent event)
    {
    }

    protected void onDragDetected(MouseEvent mouseEvent)
    {
    }

    @Override
    public void updateItem(T item, boolean empty) {

        super.updateItem(item, empty);
        // Cells are reused for other rows, so an empty cell must clear the depth, selection,
        // graphic, menu, text, expansion and check state left from its previous item.
        if (empty) {
            _depth = 0;
            _selectedState = false;

            setGraphic(null);
            setContextMenu(null);

            renderEditButton(false, false);
            _rowNode.setText(null);
            _rowNode.setExpanded(false);

            if (_treeView.isCheckboxTree())
            {
                _rowNode.setChecked(false);
            }
        } else {

            _depth = calculateDepth();
            // Identity comparison with the selected item; _selectedState is set before
            // renderEditButton, so that call sees no change and places the button without
            // animation.
            _selectedState = item == _treeView.getSelectionModel().getSelectedItem();
            setGraphic(_rowNode);

            renderCellData(item, _selectedState);

            renderEditButton(_selectedState, false);
            renderCheckbox();

            // The expand arrow shows only when there are children, and the adapter is asked about
            // expansion only for those items.
            boolean hasChilds = item.getChilds().size() > 0;
            boolean isExpanded = false;
            if (hasChilds)
            {
                isExpanded = _treeView.getModelAdapter().isExpanded(item);
            }

            _rowNode.setHasChilds(hasChilds);
            _rowNode.setExpanded(isExpanded);
        }
    }

    /**
     * Hides the button for items that are not editable. Otherwise it places the button directly,
     * or, when animating, slides it only if the selection changed since the last call. Does
     * nothing when the tree was built without menu buttons.
     */
    protected void renderEditButton(boolean selectedState, boolean animate)
    {
        if (!_showMenuButton) return;

        boolean stateHasChanged = _selectedState != selectedState;
        boolean isItemEditable = ((CDRTreeViewModelAdapter<T>)_treeView.getModelAdapter()).isItemEditable(getItem());
        _selectedState = selectedState;

        if (!isItemEditable)
        {
            // Item not editable. Just hide the button.
            _rowNode.slideMenuButton(false, false);  
        }
        else if (animate)
        {
            // Check for state change only if we're animating.
            if (stateHasChanged)
            {
                _rowNode.slideMenuButton(_selectedState, true);
            }
        }
        else
        {
            _rowNode.slideMenuButton(_selectedState, false);
        }
    }

    public void renderCheckbox()
    {
        if (_treeView.isCheckboxTree())
        {
            T item = getItem();

            if (_treeView.getModelAdapter().isItemCheckable(item))
            {
                boolean isChecked = _treeView.getModelAdapter().isChecked(item);
                _rowNode.setCheckboxVisible(true);
                _rowNode.setChecked(isChecked);
            }
            else
            {
                _rowNode.setCheckboxVisible(false);
            }
        }
    }

    /**
     * Refreshes the edit button after a selection change without a full updateItem; an empty cell
     * simply hides it.
     */
    public void updateSelectionState(boolean animate)
    {
        T item = getItem();
        
        if (getItem() == null)
        {
            renderEditButton(false, false);
            return;
        }

        boolean selectedState = item == _treeView.getSelectionModel().getSelectedItem();
        renderEditButton(selectedState, animate);
    }

    public CDRTreeView<T> getTreeView()
    {
        return _treeView;
    }

    /**
     * Counts ancestors until the chain ends or reaches a parent with id -1, which is not counted:
     * an item whose parent has id -1 gets 0, and its child gets 1.
     */
    private int calculateDepth()
    {
        int depth = 0;
        IHierarchicalItem item = getItem();
        IHierarchicalItem parent = item.getParent();

        while (parent != null && parent.getId() != -1)
        {
            depth++;
            parent = parent.getParent();
        }

        return depth;
    }

    public int getDepth()
    {
        return _depth;
    }

}
