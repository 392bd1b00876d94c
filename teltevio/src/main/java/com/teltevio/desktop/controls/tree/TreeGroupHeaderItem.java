/*
 * A childless, parentless tree item that carries an id and a label; when one is selected in the
 * tree view, the previous selection is restored.
 */
package com.teltevio.desktop.controls.tree;

import com.teltevio.commons.items.IHierarchicalItem;

import java.util.Collections;
import java.util.List;

public class TreeGroupHeaderItem implements IHierarchicalItem
{
    private int _id;
    private String _label;

    public TreeGroupHeaderItem(int nodeId, String label)
    {
        _id = nodeId;
        _label = label;
    }

    @Override
    public int getId() { return _id; }

    /**
     * With no children, expanding or collapsing this item changes nothing.
     */
    @Override
    public List getChilds() { return Collections.emptyList(); }

    @Override
    public IHierarchicalItem getParent() { return null; }

    public String getLabel() { return _label; }
}
