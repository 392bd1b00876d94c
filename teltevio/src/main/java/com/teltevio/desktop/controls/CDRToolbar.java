/*
 * A horizontal row, spaced by the default padding, whose children stretch to its height. The add
 * methods append nodes in order, and addSpacer appends the node from QHBox.createHBoxSpacer.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.utils.UIUtils;

import javafx.scene.Node;
import javafx.scene.layout.HBox;

public class CDRToolbar extends HBox
{
	public CDRToolbar()
	{
		super( UIUtils.DEFAULT_PADDING );
		setFillHeight( true );
	}
	
	public CDRToolbar( Node... nodes )
	{
		super( UIUtils.DEFAULT_PADDING );
		setFillHeight( true );
		add( nodes );
	}
	
	public void add( Node node )
	{
		getChildren().add( node );
	}
	
	public void add( Node... nodes )
	{
		getChildren().addAll( nodes );
	}

	public void addSpacer()
	{
		add( QHBox.createHBoxSpacer() );
	}
}
