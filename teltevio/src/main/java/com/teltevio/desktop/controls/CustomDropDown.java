/*
 * An abstract menu button whose face is a row of the subclass's label, a growing spacer and an
 * arrow, and whose menu is filled once at construction from createMenuItems. Each time the popup
 * is positioned it may shift left to line up with the button's right edge. It then calls
 * onDropDownOpened later on the FX thread. The abstract methods run inside this constructor,
 * before a subclass's own fields are set.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.utils.UIUtils;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

/**
 * A button showing a label and an arrow, which opens a drop-down menu.
 */

public abstract class CustomDropDown extends CDRMenuButton
{
	public CustomDropDown()
	{
		getStyleClass().add( "custom-dropdown" );

		StackPane arrow = new StackPane();
		arrow.getStyleClass().setAll("arrow");
		arrow.setMaxWidth(Double.NEGATIVE_INFINITY);
		// Negative infinity means use the preferred size, so the arrow does not stretch.
		arrow.setMaxHeight(Double.NEGATIVE_INFINITY);
		StackPane arrowButton = new StackPane();
		arrowButton.setId("linkButtonArrow");
		arrowButton.getChildren().add(arrow);

		HBox row = new HBox();
		row.setMaxWidth(Double.MAX_VALUE);
		Pane spacer = new Pane();
		HBox.setHgrow( spacer, Priority.ALWAYS);
		Label dropDownLabel = createDropDownLabel();
		
		row.getChildren().addAll( dropDownLabel, spacer, arrowButton );
		setGraphic( row );
		setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		
		List<MenuItem> items = createMenuItems();
		getDropDownMenu().getItems().addAll( items );
		
		setOnPopupPositionning( ae ->
		{
			// Align the menu with the right edge of the button.
			if ( alignPopupToRight() )
			{
				double buttonWidth = Math.round( getWidth() );
				double dropDownWidth = Math.round( getDropDownMenu().getWidth() );
				double x = getDropDownMenu().getX();
				// Example: x 500, button 200 and menu 300 give 500 - 100 + SP(8), which puts the
				// menu's right edge at the button's, shifted by SP(8).
				x = x - (dropDownWidth - buttonWidth) + UIUtils.SP(8); // Align with the form fields.
				getDropDownMenu().setX( x );
			}
			
			Platform.runLater( () ->
			{
				onDropDownOpened();
			});
		});
	}
	
	protected boolean alignPopupToRight()
	{
		return false;
	}
	
	protected abstract Label createDropDownLabel();
	protected abstract List<MenuItem> createMenuItems();
	protected abstract void onDropDownOpened();
}
