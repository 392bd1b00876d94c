package com.teltevio.desktop.web;

import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.UIUtils;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;

/**
 * the overlay displayed when the mouse is hovering images in the webpane
 */
public class ImageOverlay extends StackPane {

    /**
     * -1 means no image is hovered; hide resets to it.
     */
    private int      _hoveredImageId= -1;
    private boolean  _isShowing = false;
    private double   _initialScrollPosition;
    private final double _borderWidth = UIUtils.DEFAULT_PADDING;

    private final Label _hint;


    public ImageOverlay(BaseWebImportController importController) {

        // Mouse transparent, so the page image under the overlay keeps receiving mouse events.
        setMouseTransparent(true);
        setId("import-img-overlay");
        setPrefWidth(50);
        setPrefHeight(50);

        _hint = new Label(R.text("autoimport.hint2"));
        _hint.setWrapText(true);
        // Unmanaged, so StackPane layout leaves it alone and only layoutInArea in
        // positionOverImage places it.
        _hint.setManaged(false);
        _hint.setTextAlignment(TextAlignment.CENTER);

        getChildren().add(_hint);

    }

    public void hide() {
        _isShowing = false;
        _hoveredImageId = -1;
        setOpacity(0);
    }



    public int getHoveredImageId() {
        return _hoveredImageId;
    }

    public boolean isShowing() {
        return _isShowing;
    }



    /**
     * position the overlay to the img (size, layout, etc)
     * @param imageId the id of the img
     * @param imgUrl the url of the image
     * @param x the left position
     * @param y the top position
     * @param width the displayed width (it can be different from the image real size)
     * @param height the displayed height (it can be different from the image real size)
     * @param initialScrollPosition  the currentScroll
     */
    public void positionOverImage(int imageId, String imgUrl, double x, double y, double width, double height, double initialScrollPosition) {
        // Moving to another image resets the overlay before it is repositioned.
        if (_hoveredImageId!= -1 && imageId != _hoveredImageId ) {
            hide();
        }

        // too small images get no overlay
        if (width <= 60 ||  height <= 60) {
            hide(); return;
        }

        _hoveredImageId = imageId;
        _initialScrollPosition = initialScrollPosition;
        _isShowing = true;
        // Coordinates are given for the current scroll, so any earlier scroll shift is cleared.
        setTranslateY(0);
        setOpacity(1);
        // The overlay grows by _borderWidth on each side, e.g. with padding p a 200x100 image gets
        // a (200+2p)x(100+2p) overlay placed at (x-p, y-p).
        setWidth(width + _borderWidth * 2);
        setHeight(height + _borderWidth*2);

        setLayoutX(x - _borderWidth);
        setLayoutY(y - _borderWidth);


        // position the hint
        layoutInArea(_hint, 6, height + 3, width, _hint.prefHeight(width), 0, HPos.CENTER, VPos.CENTER);
    }

    public void translateOnScroll(Number scrollYValue) {
        // Scrolling down by d moves the overlay up by d, e.g. initial 100 and scroll 150 gives
        // -50.
        setTranslateY(_initialScrollPosition - scrollYValue.doubleValue());
    }

}
