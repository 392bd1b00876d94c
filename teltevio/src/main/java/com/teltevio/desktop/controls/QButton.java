/*
 * Button subclass with factory methods for common styles: an icon-only button, a button with
 * resource text and an icon on its left, and a text-only button from a resource key.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.R;

import de.jensd.fx.glyphs.GlyphIcons;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;

/**
 * Custom JavaFX Button
 */
public class QButton extends Button {

	/** Factory method that creates a button using a GlyphIcons */
	public static QButton createImageButton(GlyphIcons icon) {
    
	    QButton button = new QButton();
	    // Icon-only buttons carry the imgButton style class; the labelled variant below does not
	    // add it.
	    button.getStyleClass().add("imgButton");
        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        
        button.setGraphic(MaterialDesignIconFactory.get().createIcon(icon, "24px"));
        return button;
	}
	
    /** Factory method that creates a button with a text label */
    public static QButton  createImageButton(String resourceKey, GlyphIcons icon) {
    
    	// The resource key is resolved through R.text, so the label shows the looked-up text, not
    	// the key itself.
    	QButton button = new QButton(R.text(resourceKey));
        button.setContentDisplay(ContentDisplay.LEFT);
        button.setGraphic(MaterialDesignIconFactory.get().createIcon(icon, "24px"));
        return button;
    }
	
    public QButton() {
    	super();
    }
    
    public QButton(String text) {
    	super(text);
    }
    
    public QButton(String text, Node graphic) {
    	super(text, graphic);
    }
    
    
    public static QButton withLabel(String resourceKey) {
    	return new QButton(R.text(resourceKey));
    }
    
    
    public void addCssClass(String cssClass) {
    	getStyleClass().add(cssClass);
    }


}
