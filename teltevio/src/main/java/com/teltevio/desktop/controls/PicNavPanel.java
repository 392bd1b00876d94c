/*
 * Compact pair of previous and next icon buttons. Callers attach behaviour through the two
 * getters, and the panel never grows past its preferred size.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

/**
 * Displays a next and previous icon buttons. 
 * 
 */
public class PicNavPanel extends HBox {

    private Button _prevButton;
    private Button _nextButton;

    public PicNavPanel() {
        getStyleClass().add("picnavpanel");

        Text leftIcon = MaterialDesignIconFactory.get().createIcon(
                MaterialDesignIcon.CHEVRON_LEFT, "24px");
        
        Text rightIcon = MaterialDesignIconFactory.get().createIcon(
                MaterialDesignIcon.CHEVRON_RIGHT, "24px");
        
        // The buttons have no text; GRAPHIC_ONLY below shows only the chevron icons.
        _prevButton = new Button(null, leftIcon);
        _nextButton = new Button(null, rightIcon);
        
        _prevButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        _nextButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        
        setSpacing(UIUtils.SP(8));
        
        getChildren().addAll(_prevButton, _nextButton);
    }
    
    public Button getPrevButton() {
    	return _prevButton;
    }
    
    public Button getNextButton() {
    	return _nextButton;
    }
    
    
    /**
     * Capping the maximum at the preferred size keeps parent layouts from stretching the panel, so
     * the buttons stay packed together.
     */
    @Override
    protected double computeMaxWidth(double height) {
        return computePrefWidth(height);
    }

    @Override
    protected double computeMaxHeight(double width) {
        return computePrefHeight(width);
    }
}
