package com.teltevio.desktop.controls;

import javafx.scene.control.skin.ListViewSkin;

import javafx.scene.control.IndexedCell;
import javafx.scene.control.ListView;

/**
 * Extended ListView skin that allow programmatic vertical scrolling of the item's of a ListSkin.
 * 
 * There is no standard way to programmatically set a ListView's scroll pane. But, one may navigate
 * the controls inside a skin. To avoid changing the value of a invisible item's selection property,
 * ensure that the items is vertically visible and thus allowing editing, we use this implementation.
 */
public class ListViewSkinEx<T> extends ListViewSkin<T> {

	public ListViewSkinEx(ListView<T> listView) {
		super(listView);
	}
	
	/** Vertically scroll the internal scroll pane to make a line appear or not, in the viewport.
	 * 
	 * @param row The row to be shown.
	 */
	@SuppressWarnings("unchecked")
	public void makeRowVisible(int row) {
		IndexedCell<T> cellTop = (IndexedCell<T>) getVirtualFlow().getFirstVisibleCell();
		IndexedCell<T> cellBottom = (IndexedCell<T>) getVirtualFlow().getLastVisibleCell();
		
		// If no cells are laid out yet, nothing is scrolled.
		if (cellTop == null || cellBottom == null) {
			return;
		}
		
		int ndxTop = cellTop.getIndex();
		int ndxBottom = cellBottom.getIndex();
		
		//The item is vertically visible, no need to scroll pane. 
		if (row >= ndxTop  && row <= ndxBottom) {
			return;
		}
		
        IndexedCell cell = getVirtualFlow().getCell(row);
        
        if (cell == null) {
        	return;
        }
        
        // When scrolling down, the target row ends up at the bottom. For example, with rows 10 to
        // 19 visible and row 25 requested, the offset is 25 - 9 = 16, so rows 16 to 25 are shown.
        if (row > ndxBottom) {
        	int itemInViewports = ndxBottom - ndxTop;
        	int offset = row - itemInViewports;
            getVirtualFlow().scrollTo(offset);
        }
        else {
            // When scrolling up, the target row becomes the top row.
            getVirtualFlow().scrollTo(row);
        }
	}
}
