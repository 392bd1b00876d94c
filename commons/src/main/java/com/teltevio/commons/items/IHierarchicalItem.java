/*
 * Tree-node contract made of an int id, a list of children and a parent; getChilds returns a raw
 * List.
 */
package com.teltevio.commons.items;

import java.util.List;

public interface IHierarchicalItem
{
    public int getId();

    public List getChilds();

    public IHierarchicalItem getParent();
}
