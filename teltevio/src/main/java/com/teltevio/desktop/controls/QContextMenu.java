package com.teltevio.desktop.controls;

import javafx.scene.control.ContextMenu;

// Context menu that drops the highlight of its items when the mouse leaves it.
public class QContextMenu extends ContextMenu {
	
	/**
	 * bridge is the popup's root node from PopupControl; this handler is installed once per menu.
	 */
	public QContextMenu()
	{
		// Request focus when the mouse leaves the menu, so as to unfocus
		// the highlighted item, if any.
		bridge.setOnMouseExited(me -> { bridge.requestFocus(); });
	}
}
