/*
 * Lays two icon nodes over a ToggleButton in a StackPane, so that the visible icon follows the
 * button's selected state. While the button is hovered or armed, the icons swap to preview the
 * state a click would give, and a drop or inner shadow is applied. When hover or arm ends,
 * updateVisibleIconState shows the icon for the current state again and clears the effect.
 */
package com.teltevio.desktop.utils;

import com.teltevio.desktop.UI;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.StackPane;

public class ToggleImageButton extends StackPane
{
    private final ToggleButton _button;
    private final Node _iconToggleOn;
    private final Node _iconToggleOff;

    public ToggleImageButton(Node iconToggleOn, Node iconToggleOff, int width, int height)
    {
        getStyleClass().add("toggleImageButton");

        _button = new ToggleButton();
        _button.setPrefSize(width, height);

        _iconToggleOn = iconToggleOn;
        _iconToggleOn.setMouseTransparent(true);
        _iconToggleOff = iconToggleOff;
        _iconToggleOff.setMouseTransparent(true);
        // Sets the initial visibility before the listeners are added, so the icon for the starting
        // state shows from the start.
        updateVisibleIconState();

        // listen when the toggle button state changes, to toggle the visibility of the image
        _button.selectedProperty().addListener(observable -> updateVisibleIconState());
        // listen when the hover state changes to change the effect
        _button.hoverProperty().addListener(observable -> onHoverChanged());
        // listen when the armed state changes to change the effect
        _button.armedProperty().addListener(observable -> onArmedChanged());

        // The button is added first, so the icons are drawn above it; because they are
        // mouse-transparent, clicks still reach the button.
        this.getChildren().addAll(_button, _iconToggleOn, _iconToggleOff);
    }

    public BooleanProperty selectedProperty()
    {
        return _button.selectedProperty();
    }

    public boolean isSelected()
    {
        return _button.isSelected();
    }

    public void setSelected(boolean selected)
    {
        _button.setSelected(selected);
    }

    private void onHoverChanged()
    {
        // While hovered, the icon for the opposite state is shown as a preview of what a click
        // would do.
        if (_button.isHover())
        {
            _iconToggleOn.setVisible(!_button.isSelected());
            _iconToggleOff.setVisible(_button.isSelected());
            this.setEffect(UI.DROP_SHADOW_EFFECT);
        }
        else
        {
            updateVisibleIconState();
        }
    }

    private void onArmedChanged()
    {
        if (_button.isArmed())
        {
            _iconToggleOn.setVisible(!_button.isSelected());
            _iconToggleOff.setVisible(_button.isSelected());
            this.setEffect(UI.INNER_SHADOW_EFFECT);
        }
        else
        {
            updateVisibleIconState();
        }
    }

    private void updateVisibleIconState()
    {
        _iconToggleOn.setVisible(_button.isSelected());
        _iconToggleOff.setVisible(!_button.isSelected());
        this.setEffect(null);
    }

}
