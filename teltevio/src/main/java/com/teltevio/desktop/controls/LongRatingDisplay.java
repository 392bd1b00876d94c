/*
 * Shows a rating as five slightly overlapping star icons. Each star stands for two points, so a
 * value from 0 to 10 can include a half star. The constructor builds all stars as grey outlines,
 * and setRatingVal swaps their glyphs, visibility and colour. The layout methods place the stars
 * side by side with a fixed overlap.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

/**
 * 
 * Widget that render a rating as a row of material icons.  
 *
 */
public class LongRatingDisplay extends Pane {

    private Text[] _stars = new Text[5];
    /**
     * Starts at -1 so that the first call with any other value always redraws the stars.
     */
    private int _ratingVal = -1;
    /**
     * Each star after the first is shifted left by this amount times its position, which makes
     * neighbouring stars overlap.
     */
    private double _trimSize = UIUtils.SP(3);
    
    private static final Color _color = Color.rgb(255, 187, 51);
    private static final Color _noRatingColor = Color.rgb(195, 200, 202);

    private boolean _hideEmptyStars;
    
    public LongRatingDisplay(double size, boolean hideEmptyStars) {
    	
    	_hideEmptyStars = hideEmptyStars;
    	
        for (int i = 0; i < _stars.length; i++) {
            _stars[i] = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.STAR_OUTLINE,
                    size + "px");
            _stars[i].setFill(_noRatingColor);
        }

        getChildren().addAll(_stars);
    }

    public void setRatingVal(int ratingVal) {
        if (_ratingVal != ratingVal) {
            _ratingVal = ratingVal;
             
            // Each star stands for two rating points; an odd value shows a half star
            for (int i = 0; i < _stars.length; i++) {
            	// For a rating of 7, star 3 gets the half glyph because 4*2-1 is 7. Stars 0 to 2
            	// are full because 7 reaches 2, 4 and 6, and star 4 is an outline.
            	boolean half = (i + 1) * 2 - 1 == _ratingVal;
            	
            	if (half) {
                    _stars[i].setText(MaterialDesignIcon.STAR_HALF.unicode());
                    _stars[i].setVisible(true);
                } else if (_ratingVal >= (i + 1) * 2) {
                    _stars[i].setText(MaterialDesignIcon.STAR.unicode());
                    _stars[i].setVisible(true);
                } else {
                    _stars[i].setText(MaterialDesignIcon.STAR_OUTLINE.unicode());
                    _stars[i].setVisible(!_hideEmptyStars);
                }
            	
            	//Grey stars when there is no rating
                _stars[i].setFill((_ratingVal == 0) ? _noRatingColor : _color);
            }  
        }
    }

    @Override
    protected void layoutChildren() {

        // All stars share one size, so the first star's preferred size stands for every slot.
        double starW = _stars[0].prefWidth(-1);
        double starH = _stars[0].prefHeight(-1);

        for (int i = 0; i < _stars.length; i++) {
        	
        	double offset = _trimSize * i;
        	
        	double xpos =  i * starW - offset;
            layoutInArea(_stars[i], xpos , 0, starW, starH,
                    0, HPos.CENTER, VPos.CENTER);
        }

    }


    @Override
    protected double computePrefWidth(double height) {
        return _stars[0].prefWidth(-1) * _stars.length  - (_trimSize * _stars.length) ;
    }

    @Override
    protected double computePrefHeight(double width) {
        return _stars[0].prefHeight(-1);
    }

    /**
     * The minimum and maximum sizes use Pane's own child-based preferred size, not the trimmed
     * width computed above.
     */
    protected double computeMinWidth(double height) {
        return super.computePrefWidth(height);
    }

    protected double computeMinHeight(double width) {
        return super.computePrefHeight(width);
    }

    protected double computeMaxWidth(double height) {
        return super.computePrefWidth(height);
    }

    protected double computeMaxHeight(double width) {
        return super.computePrefHeight(width);
    }

}
