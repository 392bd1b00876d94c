package com.teltevio.desktop.controls.tree;

import com.teltevio.commons.items.IHierarchicalItem;
import com.teltevio.desktop.controls.ManagedListCells;
import com.teltevio.desktop.utils.UIUtils;

import java.util.Collection;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;

/**
 * A ListView showing a tree flattened by a CDRTreeViewModelAdapter. setModelAdapter must be called
 * before any click, key press or selection change, because those handlers use the adapter
 * directly.
 */
public abstract class CDRTreeView<T extends IHierarchicalItem> extends ListView<T>
{
    public static interface IItemCheckedListener
    {
        void onItemsChecked(Collection<Integer> checkedItems);
    }

    private IItemCheckedListener _itemCheckedListener;
    private CDRTreeViewModelAdapter<T> _modelAdapter;
    private ManagedListCells<ListView<T>, ListCell<T>, CDRTreeCell<T>> _managedCellFactory;
    private boolean _isCheckboxTree;
    protected boolean _isExpanding;
    protected boolean _isCollapsing;
    private AnimationTimer _autoscrollTimer;

    public CDRTreeView()
    {
        this(false, null);
    }

    public CDRTreeView(boolean isCheckboxTree, IItemCheckedListener itemCheckedListener)
    {
        _isCheckboxTree = isCheckboxTree;
        _itemCheckedListener = itemCheckedListener;

        getStyleClass().addAll("cdr-tree-view");
        setEditable(false);
        // Every row gets the same height, 2.5 em.
        setFixedCellSize(UIUtils.ONE_EM_IN_PX * 2.5);
        setOnMouseClicked(mouseEvent ->
        {
            if (mouseEvent.getClickCount() == 2) // Double click
            {
                T selectedItem = getSelectionModel().getSelectedItem();
                toggleNode(selectedItem);
            }
        });

        // The listener is raw, so values arrive as Object and are cast.
        getSelectionModel().selectedItemProperty().addListener((ChangeListener)(observable, oldValue, newValue) ->
        {
            IHierarchicalItem oldItem = (IHierarchicalItem) oldValue;
            IHierarchicalItem newItem = (IHierarchicalItem) newValue;

            // Group headers never stay selected. The previous item is reselected later, once this
            // selection change has finished.
            if (newItem instanceof TreeGroupHeaderItem)
                Platform.runLater(() -> { getSelectionModel().select((T)oldItem); });

            // List edits made by toggleNode shift the selection. Those changes must not overwrite
            // the remembered item, which is restored after the toggle.
            if (_isCollapsing || _isExpanding)
                return;

            if (newItem != null)
                _modelAdapter.setLastSelectedItem(newItem.getId()); // Mémorise l'élément qui prend le focus
            else
                _modelAdapter.setLastSelectedItem(null);
        });

        registerHeyboardHandling();
        setupDragDropSupport();
    }

    private void setupDragDropSupport()
    {
        // Subclasses opt in by overriding supportDragDrop. It is read only once, in the
        // constructor.
        if (!supportDragDrop()) // Si le drag N drop n'est pas supporté on enregistre rien
            return;

        setOnDragOver(event ->
        {
            handleAutoScroll(event);
        });

        setOnDragExited(event ->
        {
            stopAutoScrollTimer();
        });
    }

    private void stopAutoScrollTimer()
    {
        if (_autoscrollTimer != null)
        {
            _autoscrollTimer.stop();
            _autoscrollTimer = null;
        }
    }

    /**
     * 30 px bands at the top and bottom edges start scrolling, and anywhere else stops it. With a
     * height of 400, y > 370 scrolls down and y < 30 scrolls up.
     */
    private void handleAutoScroll(DragEvent event)
    {
        double h = getHeight();
        if (event.getY() > h - 30) // 30 pixels sond la fin vers le bas
            startAutoScrollTimer(false);
        else if (event.getY() < 30) // 30 pixels sous le haut vers le haut
            startAutoScrollTimer(true);
        else // Stop si en dehors la zone d'autoscroll
            stopAutoScrollTimer();
    }

    private void startAutoScrollTimer(final boolean up)
    {
        double h = getHeight();

        // At most one timer runs. If a timer already exists, it keeps its direction until stopped.
        if (_autoscrollTimer != null)
            return;

        _autoscrollTimer = new AnimationTimer()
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
                // now and _startTime are in nanoseconds, and dividing by 1000000 gives
                // milliseconds.
                if ((now - _startTime) / 1000000 > 500) // On attend 500 millisecondes sans scroll avant de commencer à scroller
                {
                    CDRTreeCell<T> firstCell = _managedCellFactory.getFirstVisibleCell();
                    if (firstCell != null)
                    {
                        // The row index of the first visible cell. Each step moves the top of the
                        // view two rows from it.
                        int ndx = _modelAdapter.getFlatModel().indexOf(firstCell.getItem());
                        if (up)
                            scrollTo(ndx - 2);
                        else
                            scrollTo(ndx + 2);
                    }

                    // Resetting the start makes every further step also wait 500 ms.
                    _startTime = System.nanoTime();
                }
            }
        };

        _autoscrollTimer.start();
    }

    private void registerHeyboardHandling()
    {
        // Consumed so the list does not also act on Left and Right. A null selection is ignored by
        // the adapter.
        setOnKeyPressed(event ->
        {
            if (event.getCode() == KeyCode.RIGHT) // On flèche droite, on déploie l'élément seulement
            {
                _modelAdapter.expandNode(getSelectionModel().getSelectedItem());
                event.consume();
                return;
            }
            else if (event.getCode() == KeyCode.LEFT) // On flèche gauche, on replie l'élément seulement
            {
                _modelAdapter.collapseNode(getSelectionModel().getSelectedItem());
                event.consume();
                return;
            }
        });
    }

    public boolean isCheckboxTree()
    {
        return _isCheckboxTree;
    }

    public boolean supportDragDrop()
    {
        return false;
    }

    public void setModelAdapter(CDRTreeViewModelAdapter<T> modelAdapter)
    {
        _modelAdapter = modelAdapter;
        setItems(_modelAdapter.getFlatModel());
    }

    public CDRTreeViewModelAdapter<T> getModelAdapter()
    {
        return _modelAdapter;
    }

    public void setManagedCellFactory(ManagedListCells<ListView<T>, ListCell<T>, CDRTreeCell<T>> managedCellFactory)
    {
        _managedCellFactory = managedCellFactory;
        setCellFactory(_managedCellFactory);
    }

    /**
     * The flags bracket the adapter call, so the selection listener ignores changes caused by rows
     * being added or removed.
     */
    private void toggleNode(T item)
    {
        boolean isExpanded = _modelAdapter.isExpanded(item);

        if (isExpanded)
        {
            _isCollapsing = true;
            // On désélecte si l'on replie un élément contenant l'élément sélectionné
            T selectedItem = getSelectionModel().getSelectedItem();
            // The selection is cleared first when it lies under the node being collapsed, since
            // its row is about to leave the list.
            if (selectedItem != null && isChildOf(item, selectedItem))
                getSelectionModel().clearSelection();

            _modelAdapter.collapseNode(item);
            _isCollapsing = false;
        }
        else
        {
            _isExpanding = true;
            _modelAdapter.expandNode(item);
            // This runs inside the _isExpanding window, so any reselection here does not replace
            // the remembered item.
            onAfterExpand();
            _isExpanding = false;
        }

        // Un seul élément au plus est affecté par l'opération. On arrête ensuite la recherche parmis les cellules.
        // On prévoit le pire scénario, donc les éléments sont expand ou collapse de l'élément affecté sont injecté dans la liste.
        _managedCellFactory.iterateCells(cell ->
        {
            // Items are compared by identity. Only the cell showing the item is updated, and
            // returning false stops the iteration.
            if ((T)cell.getItem() == item)
            {
                cell._rowNode.setExpanded(!isExpanded);
                return false;
            }

            return true;
        });
    }

    /**
     * Fonction surcharçable par les classes filles. Appelé après un déploiement pour prendre les actions appropriées.
     * Par défaut, remet le focus à l'élément sélectionné.
     */
    protected void onAfterExpand()
    {
        // On remet le focus à l'élément ayant eu le focus avant le toggle
        reselectLastSelectedItem();
    }

    /**
     * Allows classes to reselect the focus to the item that had the focus before toggle operation.
     */
    public void reselectLastSelectedItem()
    {
        if (_modelAdapter.getLastSelectedItem() == null)
            return;

        T selectedItem = _modelAdapter.findVisibleItemById(_modelAdapter.getLastSelectedItem());
        if (selectedItem != null) // L'élément a pu être déplacé pendant l'opération d'expandable
            getSelectionModel().select(selectedItem);
    }

    void onToggleNodeExpansion(CDRTreeCell<T> cell)
    {
        toggleNode(cell.getItem());
    }

    /**
     * Checking can change ancestors and descendants through the adapter, so every displayed cell
     * is refreshed. The listener receives the adapter's own set.
     */
    void onNodeChecked(CDRTreeCell<T> cell, boolean checked)
    {
        T item = cell.getItem();
        _modelAdapter.setItemChecked(item, checked);

        if (_itemCheckedListener != null)
            _itemCheckedListener.onItemsChecked(_modelAdapter.getCheckedItems());

        // On reconfig toutes les cellules affichés car il y a de fortes chances que d'autres items affichés aient été mofifiés
        _managedCellFactory.iterateCells(cellIter ->
        {
            boolean isChecked = _modelAdapter.isChecked((T)cellIter.getItem());
            cellIter._rowNode.setChecked(isChecked);
            return true;
        });
    }

    /**
     * True only for a strict ancestor. An item is never its own child.
     */
    private boolean isChildOf(IHierarchicalItem potentialParent, IHierarchicalItem child)
    {
        IHierarchicalItem p = child.getParent();
        while (p != null)
        {
            if (potentialParent == p)
                return true;

            p = p.getParent();
        }

        return false;
    }
}
