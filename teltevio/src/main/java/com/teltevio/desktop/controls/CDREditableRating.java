/*
 * Edits a rating on a 0 to 10 scale in half-star steps with five star buttons worth 2, 4, 6, 8 and
 * 10. Clicks and button actions set _rating, and mouse movement over a star sets _hoverRating as a
 * preview. Both properties redraw the stars through updateRatingStarsIcons. Right after a click,
 * the preview is turned off for the clicked star until the pointer moves to another star, so the
 * value just chosen stays visible. While any star is pressed, hovered stars use an inner shadow
 * instead of a drop shadow.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.IconsV2;
import com.teltevio.desktop.UI;

import javafx.beans.InvalidationListener;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.effect.Effect;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.TilePane;

public class CDREditableRating extends TilePane
{
    private RatingStar[] _stars = new RatingStar[5];

    private SimpleIntegerProperty _rating = new SimpleIntegerProperty();
    /**
     * Zero means no preview; it is reset to zero when the pointer leaves the control.
     */
    private SimpleIntegerProperty _hoverRating = new SimpleIntegerProperty();

    /**
     * True while any star is armed; it picks the effect used on hovered stars.
     */
    private boolean _armed = false;

    /** remember what to do when last star click at last position. if mouse moved, reset.. */
    private RatingStar _disableHoverForStar = null;
    private boolean _disableHover = false;

    public CDREditableRating(int iconSize)
    {
        getStyleClass().addAll("cdr_editable_rating");
        setHgap(0);

        for (int i = 0; i < _stars.length; i++)
        {
            // Star i is worth (i + 1) * 2, so the first is 2 and the fifth is 10.
            RatingStar star = new RatingStar(iconSize, (i + 1) * 2);
            star.setOnAction(_actionListener);
            star.setOnMouseClicked(_mouseClickedListener);
            star.setOnMouseMoved(_mouseHoverListener);
            star.armedProperty().addListener(_starArmedListener);

            _stars[i] = star;
        }

        hoverProperty().addListener((observable, oldValue, newValue) ->
        {
            // Only leaving clears the preview; entering waits for a mouse move over a star to set
            // it.
            if (newValue == Boolean.FALSE)
            {
                _hoverRating.set(0);
            }
        });

        // A change to either the rating or the preview redraws all stars.
        _rating.addListener((InvalidationListener) observable -> updateRatingStarsIcons());
        _hoverRating.addListener((InvalidationListener) observable -> updateRatingStarsIcons());

        getChildren().addAll(_stars);
    }

    public int getRating()
    {
        return _rating.get();
    }

    public SimpleIntegerProperty ratingProperty()
    {
        return _rating;
    }

    public void setRating(int rating)
    {
        _rating.set(rating);
    }

    /**
     * Sets the star's full value, e.g. 6 for the third star, and turns the preview off for that
     * star.
     */
    private EventHandler<ActionEvent> _actionListener = event ->
    {
        RatingStar ratingStar = (RatingStar) event.getSource();
        _disableHoverForStar = ratingStar;
        _disableHover = true;
        _rating.setValue(ratingStar.getValue());
    };

    private EventHandler<MouseEvent> _mouseClickedListener = event ->
    {
        RatingStar ratingStar = (RatingStar) event.getSource();
        _disableHoverForStar = ratingStar;
        _disableHover = true;

        // Uses the half of the star clicked, e.g. the left half of the third star (value 6) gives
        // 5.
        int val = ratingStar.getValueForMouseX(event.getX());
        _rating.setValue(val);
    };

    /** passe la position x du mouse pour la conversion en rating: */
    private EventHandler<MouseEvent> _mouseHoverListener = event ->
    {
        RatingStar ratingStar = (RatingStar) event.getSource();
        boolean prevDisabledOver = _disableHover;
        // Moving within the star last clicked keeps the preview off; moving onto any other star
        // clears that memory and turns the preview back on.
        if (ratingStar == _disableHoverForStar)
        {
            _disableHover = true;
        }
        else
        {
            _disableHoverForStar = null;
            _disableHover = false;
        }

        // Redraws when the flag flips, because setting _hoverRating to its current value fires no
        // listener.
        if (prevDisabledOver != _disableHover)
        {
            updateRatingStarsIcons();
        }

        int val = ratingStar.getValueForMouseX(event.getX());
        _hoverRating.setValue(val);
    };

    private void updateRatingStarsIcons()
    {
        // A preview counts only when it is above zero and not turned off after a click.
        boolean hover = _hoverRating.get() > 0;

        if (_disableHover)
        {
            hover = false;
        }

        // With no preview and a rating of 7 every star is drawn against 7; with a preview of 4
        // they are drawn against 4.
        int val = hover ? _hoverRating.get() : _rating.get();
        for (RatingStar star : _stars)
        {
            star.updateState(val, hover, _armed);
        }
    }

    private InvalidationListener _starArmedListener = observable ->
    {
        // update rating armed variable
        boolean armed = false;
        // Checks every star, so the flag stays true while any one of them is armed.
        for (RatingStar star : _stars)
        {
            if (star.isArmed())
            {
                armed = true;
            }
        }

        if (_armed != armed)
        {
            _armed = armed;

            // update the stars look
            updateRatingStarsIcons();
        }
    };

    private static class RatingStar extends Button
    {
        private int _value;

        private final ImageView _starImageView;

        private RatingStar(int iconSize, int val)
        {
            getStyleClass().add("toggleImageButton");

            _value = val;

            setPrefSize(iconSize, iconSize);
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

            _starImageView = IconsV2.STAR_EMPTY.createImageView();
            _starImageView.setFitWidth(iconSize);
            _starImageView.setFitHeight(iconSize);
            setGraphic(_starImageView);
        }

        public void updateState(int ratingValue, boolean isHover, boolean isArmed)
        {
            Image icon = null;

            // A star is half filled when the value is exactly one below it, e.g. value 5 leaves
            // stars 2 and 4 full, 6 half, and 8 and 10 empty; value 0 leaves all empty.
            boolean half = (_value - 1) == ratingValue;
            if (half)
            {
                icon = isHover ? IconsV2.STAR_HALF_DARK.getImage() : IconsV2.STAR_HALF.getImage();
            }
            else if (ratingValue >= _value)
            {
                icon = isHover ? IconsV2.STAR_FULL_DARK.getImage() : IconsV2.STAR_FULL.getImage();
            }
            else
            {
                icon = IconsV2.STAR_EMPTY.getImage();
            }
            _starImageView.setImage(icon);

            // The shadow effect is applied only during a preview and only on full or half stars;
            // empty stars and stars outside a preview get none.
            if ((!isHover) || ((_value > ratingValue) && !half))
            {
                _starImageView.setEffect(null);
            }
            else
            {
                Effect effect = isArmed ? UI.INNER_SHADOW_EFFECT : UI.DROP_SHADOW_EFFECT;
                _starImageView.setEffect(effect);
            }
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * @return the star value, or one less when the mouse is over the left half of the star
         */
        public int getValueForMouseX(double mouseX)
        {
            // mouseX is relative to the star, e.g. on a 24 wide star any x below 12 counts as the
            // left half.
            boolean firstHalf = mouseX < getWidth() / 2.0;
            int ratingVal = getValue();
            if (firstHalf)
            {
                ratingVal--;
            }
            return ratingVal;
        }
    }
}
