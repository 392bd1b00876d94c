/*
 * Static helpers for group header rows in a tree. A cell showing a TreeGroupHeaderItem gets only
 * its label as text, and items are recognised as headers by their type. The tree-header-item
 * pseudo class is exposed for stylesheets.
 */
package com.teltevio.desktop.controls;

import com.teltevio.commons.items.IHierarchicalItem;
import com.teltevio.desktop.controls.tree.CDRTreeCell;
import com.teltevio.desktop.controls.tree.TreeGroupHeaderItem;

import javafx.css.PseudoClass;

/**
 * Custom header cell for a tree item
 * 
 */
public class TreeItemHeaderCell {

	// ---------------------------------------------------------------------------------------------
	public static final String PSEUDO_CLASS_NAME = "tree-header-item";
	// Pseudo class
	public static final PseudoClass TREE_HEADER_ITEM = PseudoClass.getPseudoClass(PSEUDO_CLASS_NAME);

	// ---------------------------------------------------------------------------------------------
	public static void render(CDRTreeCell cell, TreeGroupHeaderItem headerItem) {

		// Clears any graphic left over from an item the cell showed before it was reused.
		cell.setGraphic(null);
		cell.setText(headerItem.getLabel());

	}

	// ---------------------------------------------------------------------------------------------	
	public static boolean isGroupHeaderItem(IHierarchicalItem treeItem) {
		// instanceof is false for null, so a null item is never treated as a header.
		return (treeItem instanceof TreeGroupHeaderItem);
	}


}
