/*
 * Shows a label with a leading icon next to a delete button, and carries a value of type T plus a
 * fixed priority given at construction. Pressing the button reports the chip to the one registered
 * listener, if any, and setting a new listener replaces the old one. setData changes the shown
 * text and the value together.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class Chips< T > extends HBox
{
	private Label _text;
	private Button _btDelete;
	private T _data;
	private int _priority;
	private IOnDeleteClickedListener _listener;
	
	public Chips( Node icon, int priority )
	{
		super( UIUtils.SP(4) );
		
		_priority = priority;
		// The icon gets this style class before it becomes the label's graphic.
		icon.getStyleClass().add("left-icon");
		
		getStyleClass().add("chips");
		setFillHeight( true );
		
		_text = new Label();
		_text.getStyleClass().add("chips-text");
		_text.setGraphic( icon );
		
		_btDelete = new Button();
		_btDelete.setContentDisplay( ContentDisplay.GRAPHIC_ONLY );
		Text deleteIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CLOSE_CIRCLE_OUTLINE, "18px");
		_btDelete.setGraphic( deleteIcon );
		
		getChildren().addAll( _text, _btDelete );
		
		// Events
		_btDelete.setOnAction( ae ->
		{
			// With no listener set, pressing delete does nothing.
			if ( _listener != null )
			{
				_listener.onDeleteClicked( this );
			}
		});
	}
	
	public void setListener( IOnDeleteClickedListener listener )
	{
		_listener = listener;
	}
	
	public void setData( T data, String label )
	{
		_text.setText( label );
		_data = data;
	}
	
	public T getData()
	{
		return _data;
	}
	
	public int getPriority()
	{
		return _priority;
	}
	
	/**
	 * Strict comparison: priorities 3 and 3 give false, while 5 over 3 gives true.
	 */
	public boolean hasPriorityOver( Chips chips )
	{
		return _priority > chips._priority;
	}
	
	@FunctionalInterface
	public interface IOnDeleteClickedListener< T >
	{
		void onDeleteClicked ( Chips< T > chips );
	}	
}
