/*
 * Builds a yes/no confirmation dialog on StandardDialog, with header and button texts taken from
 * R. It has two modes, fixed at construction. In plain mode, withMessage passes a wrapping Label
 * to setContent. In styled mode, a TextFlow is the content, and appendStyledMessage or appendNode
 * add children to it in order. The factories without an owner use the main window, and the default
 * width is SP(400).
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.UIUtils;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;

public class ConfirmDialog extends StandardDialog
{
	/**
	 * Set only in styled mode, so the append methods need a dialog from a createForStyledMessage
	 * factory, or they hit a null field.
	 */
	private TextFlow _message;

	public ConfirmDialog( Window owner, boolean forStyledMessage, double width )
	{
		super( owner, "contentPanePadded" );
		setMainHeader( R.text( "global.confirmation" ) );
		setOkButtonText( R.text( "global.yes" ) );
		setCancelButtonText( R.text( "global.no" ) );
		
		if ( forStyledMessage )
		{
			_message = new TextFlow();
			_message.setPrefWidth( width );
			setContent( _message );
		}
		
		sizeToScene();
	}
	
	@Override
	public void onDialogShown()
	{
		// Nothing to add.
	}
	
	public static ConfirmDialog create( Window owner )
	{
		return new ConfirmDialog( owner, false, UIUtils.SP( 400 ) );
	}
	
	public static ConfirmDialog createForStyledMessage( Window owner )
	{
		return new ConfirmDialog( owner, true, UIUtils.SP( 400 ) );
	}
	
	public static ConfirmDialog createForStyledMessage( Window owner, double width )
	{
		return new ConfirmDialog( owner, true, width );
	}
	
	public static ConfirmDialog create()
	{
		return new ConfirmDialog( JfxAppComponents.getMainWindow().getWindow(), false, UIUtils.SP( 400 ) );
	}
	
	public static ConfirmDialog createForStyledMessage()
	{
		return new ConfirmDialog( JfxAppComponents.getMainWindow().getWindow(), true, UIUtils.SP( 400 ) );
	}
	
	public static ConfirmDialog createForStyledMessage( double width )
	{
		return new ConfirmDialog( JfxAppComponents.getMainWindow().getWindow(), true, width );
	}
	
	public ConfirmDialog withMessage( String message )
	{
		// Uses the same SP(400) default as the factories.
		return withMessage( message, UIUtils.SP( 400 ) );
	}
	
	public ConfirmDialog withMessage( String message, double width )
	{
		Label label = new Label( message );
		label.setWrapText( true );
		// The preferred width sets where the text wraps, while the unbounded max width still lets
		// the label grow wider.
		label.setPrefWidth(width);
		label.setTextAlignment(TextAlignment.LEFT);
		label.setMaxWidth(Double.MAX_VALUE);
		setContent( label );
		
		return this;
	}
	
	public ConfirmDialog appendStyledMessage( String message, String... cssClass  )
	{
		Text text = new Text( message );
		text.getStyleClass().add( "dialog-message" );
		// A null array, passed explicitly, leaves just the base dialog-message class.
		if ( cssClass != null )
		{
			text.getStyleClass().addAll( cssClass );
		}
		
		_message.getChildren().add( text );
		return this;
	}
	
	public ConfirmDialog appendNode( Node node )
	{
		_message.getChildren().add( node );
		return this;
	}
}
