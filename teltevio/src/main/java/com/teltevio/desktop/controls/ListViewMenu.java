package com.teltevio.desktop.controls;

import java.util.List;

import javafx.event.EventTarget;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;

/**
 * Special ListView that acts like a menu.
 * 
 * Using this class instead of creating a javafx.scene.control.Menu offers
 * a lot more flexibility. A ListViewMenu node can be setup at anywhere in the scene 
 * graph.
 */
public class ListViewMenu<T> extends ListView<T> {
 
	/**
	 * Whatever hosts the menu implements this so the menu can close it.
	 */
	@FunctionalInterface
	public static interface IHideable {
		public void hide();
	}
	
	private IHideable _parent;

	/**
	 * The parent is called on every confirming key and on most mouse releases, so it must not be
	 * null.
	 */
	public ListViewMenu(IHideable parent) {
		this._parent = parent;
		init();
	}
	
	private void init(){

		this.setCellFactory(listView -> new DefaultListCell<T>());

		// Avoid selecting the first item when the listView gains focus
		this.getProperties().put("selectOnFocusGain", false);
		
		getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		
		setFocusTraversable(true);
		
		// Enter, Space and Escape all close the menu.
		setOnKeyPressed(event->{
			if ( event.getCode() == KeyCode.ENTER
					|| event.getCode() == KeyCode.SPACE
					|| event.getCode() == KeyCode.ESCAPE  ) {
				_parent.hide();
			}
			
		});
		
		// A filter runs before the list's own handlers, so any mouse release closes the menu
		// unless it lands on a scroll bar part.
		addEventFilter(MouseEvent.MOUSE_RELEASED, event->{
			
			EventTarget target = event.getTarget();
			
			// Clicks on the scroll bar must not close the menu
			if (target instanceof Parent) {
				List<String> s = ((Parent)target).getStyleClass();
				
				if (s.contains("thumb") || s.contains("track") 
						|| s.contains("decrement-arrow") || s.contains("increment-arrow")) {
					return;
				}
			}
			
			_parent.hide();
		});
	}
	/**
	 * A layout is forced so that cells exist and the first one can be measured. The height falls
	 * back to 24 when there is no cell. At most 10 rows are counted, plus 2 px. For example, 3
	 * rows of 24 give 74, and 15 rows give 242.
	 */
	public void computeListViewPrefHeight() {
		
		double cellHeight = 24;
		
		requestLayout();
		layout();
		
		Node firstCell = this.lookup(".list-cell");
		
		if (firstCell != null) {
			cellHeight = firstCell.getLayoutBounds().getHeight();
		}
		
		final int MAX_ITEMS = 10;
		
		int itemCount = getItems().size();
		
		if (itemCount > MAX_ITEMS) {
			itemCount = MAX_ITEMS;
		}
		
		setPrefHeight(cellHeight * itemCount + 2);
	}
	
	private static class DefaultListCell<T> extends ListCell<T> {

		@Override
		public void updateItem(T item, boolean empty) {
			super.updateItem(item, empty);

			if (item != null) {
				setText(item.toString());
			} else {
				setText("");
			}
			
			// A preferred width of 1 with wrapping on makes long text wrap to the list's width
			// instead of widening it.
			setPrefWidth(1);
			setWrapText(true);
		}
	}
	
}
