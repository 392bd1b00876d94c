/*
 * Draws text centered over a circle of fixed radius, in a mouse-transparent stack so clicks reach
 * the nodes beneath.
 */
package com.teltevio.desktop.controls;

import javafx.beans.property.StringProperty;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class CircleBadge extends StackPane
{
	private final Text _value;
	
	public CircleBadge( double boxSize, double fixedBadgeRadius)
	{
		getStyleClass().add( "circle-badge" );
		setMouseTransparent(true);
		
		Rectangle invisibleShape = new Rectangle();
		invisibleShape.setWidth( boxSize );
		invisibleShape.setHeight( boxSize );
		// Hidden but still laid out, so the badge keeps a boxSize square footprint whatever the
		// size of the circle or text.
		invisibleShape.setVisible( false );
		
		Circle circle = new Circle();
		circle.setRadius( fixedBadgeRadius );

		_value = new Text();
		_value.setTextAlignment( TextAlignment.CENTER );
		_value.setTranslateY( 1 );

		getChildren().addAll( invisibleShape, circle, _value );
	}
	
	public StringProperty valueProperty()
    {
        // Setting or binding this changes the shown text.
        return _value.textProperty();
    }
}
