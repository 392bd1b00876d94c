/*
 * Base for list cell factories that remember the cells handed to registerNewCell, so callers can
 * later reach the live cells directly. The cells are held only through weak references, so cells
 * the list drops can still be garbage collected. iterateCells walks the live cells, and the two
 * lookup methods return the topmost or bottommost cell that is showing an item.
 */
package com.teltevio.desktop.controls;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.scene.control.Cell;
import javafx.util.Callback;

/** 
 * 
 * User-friendly ListCell factory that gives easy access to list cell's nodes. 
 *
 */
public abstract class ManagedListCells<P, R, CELL extends Cell>
		implements Callback<P, R> {

	private ArrayList<WeakReference<CELL>> _createdCells = new ArrayList<>();
	
	public void registerNewCell(CELL newCell) {
		
		_createdCells.add(new WeakReference<>(newCell));
	}

	public void iterateCells(CellIterationCallback<CELL> callbackIter)
	{
		Iterator<WeakReference<CELL>> iter = _createdCells.iterator();
		
		while (iter.hasNext()) {
			WeakReference<CELL> weakRef = iter.next();
			CELL cell = weakRef.get();
			
			if (cell == null) {
				// Cleared references are removed during the walk, so the registry shrinks as cells
				// are collected.
				iter.remove();
				continue;
			}
			
			if (callbackIter.onNextCell(cell) == false) {
				break;
			}
		}
	}
	
	public CELL getFirstVisibleCell() {
		
		CELL topCell = null;
		
		Iterator<WeakReference<CELL>> iter = _createdCells.iterator();
		
		while (iter.hasNext()) {
			
			WeakReference<CELL> weakRef = iter.next();
			CELL cell = weakRef.get();
			
			if (cell != null) {
				
				// A cell counts when it holds an item, has a parent, is visible and its layout
				// bounds do not end above zero. Among those cells the smallest layoutY wins, and
				// on a tie the earlier cell is kept.
				if ((cell.getItem() != null) && 
					(cell.getParent() != null) && cell.isVisible() && 
					!(cell.getLayoutBounds().getMaxY() < 0)) {
					
					if (topCell == null) {
						topCell = cell;
					} else {
						
						topCell = 
							(cell.getLayoutY() < topCell.getLayoutY())
							 ? cell : topCell;
					}
				}
			}
		}	

		return topCell;
	}
	
	public CELL getLastVisibleCell(double viewportBottom) {
		
		CELL lastCell = null;
		
		Iterator<WeakReference<CELL>> iter = _createdCells.iterator();
		
		while (iter.hasNext()) {
			
			WeakReference<CELL> weakRef = iter.next();
			CELL cell = weakRef.get();
			
			if (cell != null) {
				
				// This uses the same filter, but it skips cells whose top lies below
				// viewportBottom and picks the largest layoutY. It returns null when no cell
				// qualifies.
				if ((cell.getItem() != null) &&
					(cell.getParent() != null) && cell.isVisible() &&
					!(cell.getLayoutY() > viewportBottom)) {
					
					if (lastCell == null) {
						lastCell = cell;
					} else {
						
						lastCell = 
							(cell.getLayoutY() > lastCell.getLayoutY())
							 ? cell : lastCell;
					}
				}
			}
		}	

		return lastCell;
	}
	
	/** Interface used by iterateCells*/
	public static interface CellIterationCallback<T> {
		//Return false to stop iterating
		boolean onNextCell(T cell);
	}
}
