package com.teltevio.desktop.controls.tree;

import com.teltevio.commons.items.IHierarchicalItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Contains an observable aplatit list of hierarchical items.
 */
public abstract class CDRTreeViewModelAdapter<T extends IHierarchicalItem>
{
    /**
     * Only visible rows are held. Each node is followed directly by its visible descendants in
     * depth-first order. Expanded and checked state is stored by id, so it outlives rows.
     */
    private ObservableList<T> _flatModel;
    private Set<Integer> _expandedItems;
    private Set<Integer> _checkedItems;
    private Integer _lastSelectedItem;
    private boolean _autoCheckParent;

    public CDRTreeViewModelAdapter(boolean autoCheckParent)
    {
        _flatModel = FXCollections.observableArrayList();
        _expandedItems = new HashSet<>();
        _checkedItems = new HashSet<>();
        _autoCheckParent = autoCheckParent;
    }

    public abstract boolean isItemCheckable(T item);
    public abstract boolean isItemEditable(T item);

    public boolean isExpanded(T item)
    {
        if (item == null)
            return false;
        else
            return _expandedItems.contains(item.getId());
    }

    public boolean isChecked(T item)
    {
        if (item == null)
            return false;
        else
            return _checkedItems.contains(item.getId());
    }

    public Integer getLastSelectedItem()
    {
        return _lastSelectedItem;
    }

    public void setLastSelectedItem(Integer lastSelectedItem)
    {
        _lastSelectedItem = lastSelectedItem;
    }

    /**
     * Collapsed ancestors below the root are expanded top down, so each row exists before its
     * children are inserted after it.
     */
    public void expandNode(T item)
    {
        if (item == null)
            return;

        if (item.getChilds().size() == 0) // Cas no childs
            return;

        List<T> path = getPathToItem(item);
        for (T pathItem : path)
        {
            if (!isExpanded(pathItem))
            {
                _expandedItems.add(pathItem.getId());
                // Injection de tous les descendant de l'éléments dans la liste aplatit
                int ndx = _flatModel.indexOf(pathItem);
                // A node absent from the list is still marked expanded.
                if (ndx != -1)
                {
                    _flatModel.addAll(ndx + 1, pathItem.getChilds());
                    // Collapsing keeps descendants' expanded ids, so their rows come back here.
                    reExpandChilds(pathItem);
                }
            }
        }
    }

    private void reExpandChilds(T item)
    {
        for (Object obj : item.getChilds())
        {
            T child = (T)obj;
            if (isExpanded(child))
            {
                int ndx = _flatModel.indexOf(child);
                if (ndx != -1)
                    _flatModel.addAll(ndx + 1, child.getChilds());

                reExpandChilds(child);
            }
        }
    }

    /**
     * The root, whose parent is null, is left out. For root > A > B the path is [A, B].
     */
    private List<T> getPathToItem(T item)
    {
        List<T> path = new ArrayList<>();
        path.add(0, item);

        T parent = (T)item.getParent();
        while (parent != null)
        {
            if (parent.getParent() != null) // N'ajoute pas le noeud root au path
                path.add(0, parent);

            parent = (T)parent.getParent();
        }

        return path;
    }

    /**
     * Only this node's flag is cleared. Descendants keep theirs for the next expand.
     */
    public void collapseNode(T item)
    {
        if (item == null)
            return;

        if (item.getChilds().size() == 0) // Cas no childs
            return;

        _expandedItems.remove(item.getId());
        removeChildsFromFlatModel(item, false);
    }

    /**
     * Also forgets the expanded state of the node and its descendants. Checked state is kept.
     */
    public void removeNode(T item)
    {
        if (item == null)
            return;

        removeChildsFromFlatModel(item, true);
        _flatModel.remove(item);
    }

    public void addNode(T item)
    {
        if (item == null)
            return;

        T parent = (T)item.getParent();

        // The root is the parent with id -1. Expanding a collapsed or hidden parent inserts all of
        // its children, item included, so nothing more is added.
        if (parent.getId() != -1 && (!isExpanded(parent) || _flatModel.indexOf(parent) == -1)) // Déploie le parent s'il n'est pas root
        {
            expandNode(parent);
            return;
        }

        int ndxToInsert = calculateInsertionNdx(item);
        _flatModel.add(ndxToInsert, item);
    }

    /* Cette fonction, doit calculer l'indice où insérer un noeud tout en tenant compte de l'option d'expandable */
    protected int calculateInsertionNdx(T item)
    {
        // Tous les noeud reçoivent un index calculé selon l'option d'expandable
        T parent = (T)item.getParent();
        List<IHierarchicalItem> sibblings = parent.getChilds();

        int ndxParent = _flatModel.indexOf(parent);
        int ndxInSibblings = sibblings.indexOf(item);

        // Example: parent at row 3, item is the third child, and the first sibling has 4 visible
        // rows below it. That gives 3 + 2 + 1 + 4 = 10.
        int ndxToInsert = ndxParent + ndxInSibblings + 1;

        // Compte les éléments qui se situent entre le noeud ajouté et le parent
        for (int ndxSibbling = 0; ndxSibbling < ndxInSibblings; ndxSibbling++)
        {
            IHierarchicalItem sibbling = sibblings.get(ndxSibbling);
            ndxToInsert += countNodeVisibleLeafs(sibbling);
        }

        return ndxToInsert;
    }

    // Fonction qui permet de compter le nombre d'enfant visible sous un noeud et ses sous noeud de façon récursive
    private int countNodeVisibleLeafs(IHierarchicalItem item)
    {
        if (!isExpanded((T)item))
            return 0;

        int count = 0;

        // A node not in the list adds nothing, even when marked expanded.
        if (_flatModel.indexOf(item) > -1)
        {
            List<IHierarchicalItem> childs = item.getChilds();

            count += childs.size();

            for (int i = 0; i < childs.size(); i++)
                count += countNodeVisibleLeafs(childs.get(i));
        }

        return count;
    }

    private void removeChildsFromFlatModel(T item, boolean removeState)
    {
        _flatModel.removeAll(item.getChilds());

        if (removeState)
            _expandedItems.remove(item.getId());

        for (Object obj : item.getChilds())
            removeChildsFromFlatModel((T)obj, removeState);
    }

    public void updateNode(T item, T previousParent)
    {
        int ndx = _flatModel.indexOf(item);
        if (ndx == -1) // Node not visible
            return;

        // The same parent keeps the row in place, and set makes the list fire a change. A new
        // parent means a remove and a re-insert.
        if (previousParent == item.getParent())
        {
            // Il faut que l'élément de la liste soit modifié pour déclencher les listener de la liste observée
            _flatModel.set(ndx, item);
        }
        else // L'élément a changé de parent
        {
            removeNode(item);
            addNode(item);
        }
    }

    public ObservableList<T> getFlatModel()
    {
        return _flatModel;
    }

    public Set<Integer> getCheckedItems()
    {
        return _checkedItems;
    }

    public void setItemChecked(T item, boolean check)
    {
        boolean isCurrentlyChecked = isChecked(item);
        if (isCurrentlyChecked == check) // Dans le cas où ça ne change rien de modifier le statut
            return;

        if (check)
            _checkedItems.add(item.getId());
        else
            _checkedItems.remove(item.getId());

        // Checking marks every ancestor below the root. Unchecking clears checked descendants,
        // then possibly the parent.
        if (_autoCheckParent)
        {
            if (check) // On checke les parents de la même façon
                checkParents(item);
            else // Unchecked
            {
                // On unchecked tous les enfants
                uncheckChilds(item);

                // On unchecked le parent si aucun autre enfant est celui-ci est checked
                IHierarchicalItem parent = item.getParent();
                // Only a parent whose own parent has id -1 is cleared. Deeper parents stay
                // checked.
                if (parent.getParent() != null && parent.getParent().getId() == -1) // Don't unchecked parents root node
                {
                    boolean mustRemoveParent = true;
                    // This loop includes the item itself, already removed above.
                    for (Object sibblingObj : parent.getChilds())
                    {
                        T sibbling = (T)sibblingObj;
                        if (_checkedItems.contains(sibbling.getId())) // Si on trouve un autre child de même niveau dans la liste checked
                            mustRemoveParent = false;
                    }

                    if (mustRemoveParent)
                        _checkedItems.remove(parent.getId());
                }
            }
        }
    }

    private void checkParents(T item)
    {
        T parent = (T)item.getParent();
        while (parent != null && parent.getParent() != null) // Ne pas altérer le checked du noeud root
        {
            if (isChecked(item)) // Les parents checked doivent être les parents un des éléments de la sélection même s'il est cacher dans un sous arbre replié
                _checkedItems.add(parent.getId());

            parent = (T)parent.getParent();
        }
    }

    private void uncheckChilds(T item)
    {
        for (Object childObj : item.getChilds())
        {
            T child = (T)childObj;
            // Recursion follows checked children only. A checked node under an unchecked child
            // stays checked.
            if (_checkedItems.remove(child.getId())) // Si l'enfant était checked on procède récursivement à l'uncheck de ses sous enfants
                uncheckChilds(child);
        }
    }

    /**
     * The whole set is replaced without propagation. Expanded state is untouched.
     */
    public void setItemsChecked(Collection<Integer> items)
    {
        _checkedItems.clear();
        _checkedItems.addAll(items);
    }

    public void resetStates()
    {
        _checkedItems.clear();
        _expandedItems.clear();
    }

    public T findVisibleItemById(Integer id)
    {
        for (T item : _flatModel)
        {
            // getId() is an int, so id is unboxed and must not be null.
            if (item.getId() == id)
                return item;
        }

        return null;
    }
}
