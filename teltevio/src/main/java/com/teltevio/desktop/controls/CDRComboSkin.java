/*
 * Skins a CDRCombo as a non-editable combo whose popup is a VBox holding a ListViewMenu over the
 * combo's items; picking a list row sets the combo's value. The popup comes from the superclass
 * through reflection and is set up once per instance. Each open hides the popup root, fades in the
 * drop shadow and a border rectangle, then slides the root down from above. Each close fades the
 * shadow out and removes the rectangle. Both animations share _dropShadow, and _shadowOut lets a
 * new opening stop a fade-out that is still running.
 */
package com.teltevio.desktop.controls;

import java.lang.reflect.Method;

import javafx.animation.Transition;
import javafx.animation.TranslateTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.PopupControl;
import javafx.scene.control.TextField;
import javafx.scene.control.skin.ComboBoxPopupControl;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.util.Callback;
import javafx.util.Duration;
import javafx.util.StringConverter;

public class CDRComboSkin<T> extends ComboBoxPopupControl<T>
{
    private CDRCombo<T> _combo;
    private final CDRComboBehavior<T> _behavior;

    protected VBox _popupPane;
    protected PopupControl _popup;

    private ListViewMenu<T> _listView;
    private Rectangle _comboBorderFadeEffect;

    private final DropShadow _dropShadow;
    private Transition _shadowOut;

    /**
     * Reuses one Label for every call and only changes its text: the value's toString, or the
     * prompt text when the value is null, so each call returns the same node.
     */
    private Callback<Void, Node> _defaultSelectedItemCellFactory = new Callback<Void, Node>()
    {
        private Label _label = new Label();

        @Override
        public Node call(Void param)
        {
            T selectedItem = _combo.getValue();
            if (selectedItem != null)
            {
                _label.setText(selectedItem.toString());
            }
            else
            {
                _label.setText(_combo.getPromptText());
            }

            return _label;
        }
    };

    public CDRComboSkin(CDRCombo<T> comboBox)
    {
        super(comboBox);
        _behavior = new CDRComboBehavior<T>(comboBox);
        _combo = comboBox;

        // init shadow
        Color shadowColor = Color.web("rgba(15%,15%,15%,0)");
        // Alpha 0 keeps the shadow invisible until animatePopupExpansion raises it; the blur
        // radius is 4 with no spread or offset.
        _dropShadow = new DropShadow(BlurType.GAUSSIAN, shadowColor, 4, 0, 0, 0);
    }

    /**
     * The superclass may hand back a new popup instance. Listeners and flags are set only when the
     * instance changes, so they are not added twice to the same popup. The superclass getter is
     * package-private, hence the reflection.
     */
    protected PopupControl getPopup()
    {
        PopupControl popup;
        try
        {
            Method superGetPopup = ComboBoxPopupControl.class.getDeclaredMethod("getPopup");
            superGetPopup.setAccessible(true);
            popup = (PopupControl) superGetPopup.invoke(this);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        // The check compares references, so configurePopup runs once for each popup object, even
        // if the same popup is fetched many times.
        if (popup != _popup)
        {
            _popup = popup;
            configurePopup(); // we want to run this setup only once on the popup
        }
        return popup;
    }

    /**
     * The superclass shows the popup without calling getPopup above, so it is configured here first.
     */
    @Override
    public void show()
    {
        getPopup();
        super.show();
    }

    /**
     * No text editor is supplied; what the combo shows comes from getDisplayNode.
     */
    @Override
    protected TextField getEditor()
    {
        return null;
    }

    @Override
    protected StringConverter<T> getConverter()
    {
        return null;
    }

    @Override
    public Node getPopupContent()
    {
        // The content is built on the first request and reused after that, so the list and its
        // selection listener are created only once.
        if (_popupPane == null)
        {
            initPopupContent();
        }
        return _popupPane;
    }

    @Override
    public Node getDisplayNode()
    {
        // A cell factory set on the combo takes precedence over the default label; it is called
        // with null because its input type is Void.
        if (_combo.getSelectedItemCellFactory() != null)
        {
            return _combo.getSelectedItemCellFactory().call(null);
        }
        else
        {
            return _defaultSelectedItemCellFactory.call(null);
        }
    }

    @SuppressWarnings ({ "rawtypes", "unchecked" })
    protected void initPopupContent()
    {
        // The list gets _combo::hide so it can close the popup itself.
        _listView = new ListViewMenu<>(_combo::hide);

        if (_combo.getListCellFactory() != null)
        {
            _listView.setCellFactory(_combo.getListCellFactory());
        }

        // handle list view selection using the combo selection model
        _listView.setItems(_combo.getItems());
        // Every list selection change is copied into the combo's value; a cleared selection copies
        // null.
        _listView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<T>()
        {
            @Override
            public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue)
            {
                _combo.setValue(newValue);
            }
        });

        // Giving focus to the pane first selects the combo's current item in the list and then
        // focuses the list, so an opened popup highlights the current value.
        _popupPane = new VBox()
        {
            @Override
            public void requestFocus()
            {
                _listView.getSelectionModel().select(_combo.getSelectionModel().getSelectedItem());
                _listView.requestFocus();
            }
        };

        _popupPane.setAlignment(Pos.CENTER);
        // The adjustment is read once when the binding is made, while the combo width is tracked,
        // e.g. width 200 with adjustment 30 gives a 230 wide popup.
        _popupPane.prefWidthProperty().bind(_combo.widthProperty().add(_combo.getDropDownPrefWidthAdjustment()));
        _popupPane.getStyleClass().add("combo-box-popup");
        _popupPane.setEffect(_dropShadow);
        _popupPane.getChildren().add(_listView);
    }

    private void configurePopup()
    {
        // The root is made transparent before the popup appears and becomes opaque only once the
        // slide has started in animatePopupExpansion.
        _popup.setOnShowing(event -> _popup.getScene().getRoot().setOpacity(0.0));
        _popup.setOnShown(event -> animatePopupExpansion());
        _popup.setOnHiding(event -> animatePopupCollapse());

        // With auto-fix off, JavaFX does not move the popup to keep it on screen, so the position
        // set here and in animatePopupExpansion holds.
        _popup.setAutoFix(false);

        _popup.setAutoHide(true);
        // The click that auto-hides the popup is not consumed and still reaches the node under the
        // pointer.
        _popup.setConsumeAutoHidingEvents(false);

        // The superclass sends auto-hides and unconsumed clicks to a behavior only its own package
        // can give it, so this skin sends them to _behavior before they get there.
        _popup.setOnAutoHide(event -> _behavior.onAutoHide(_popup));
        // Any click inside the popup's scene is handled like an auto-hide and consumed here.
        _popup.getScene().addEventHandler(MouseEvent.MOUSE_CLICKED, event ->
        {
            _behavior.onAutoHide(_popup);
            event.consume();
        });
    }

    private void animatePopupExpansion()
    {
        // Stops a fade-out still running from the last close, so it cannot lower the shadow alpha
        // while this fade-in raises it.
        if (_shadowOut != null)
        {
            _shadowOut.stop();
        }

        // move the popup if we're asked to adjust left side of dd to the left side of the combo + an adjustment
        if (_combo.getDropDownPrefWidthAdjustment() > 0 && _combo.isDropDownAsjustToTheLeft())
        {
            // Shifts the window left by the adjustment so the extra width sticks out on the left,
            // e.g. x 500 with adjustment 30 becomes 470.
            _popup.getScene().getWindow().setX(_popup.getScene().getWindow().getX() - _combo.getDropDownPrefWidthAdjustment());
        }

        // update listview prefheight
        _listView.computeListViewPrefHeight();

        // Only the RGB of this color is used below; the alpha is driven by the transition
        // fraction.
        Color sc = _dropShadow.getColor();

        // The rectangle is made on each opening, since collapse removes it and sets it back to
        // null. It copies the combo's size, sits at the combo's rounded layout position and is
        // unmanaged so it does not change the layout. The combo's parent must be a Pane for the
        // cast to work.
        if (_comboBorderFadeEffect == null)
        {
            // border effect
            _comboBorderFadeEffect = new Rectangle(0, 0, _combo.getLayoutBounds().getWidth(), _combo.getLayoutBounds().getHeight());
            _comboBorderFadeEffect.setStroke(Color.WHITE);
            _comboBorderFadeEffect.setStrokeWidth(1);
            _comboBorderFadeEffect.setOpacity(0.0);
            _comboBorderFadeEffect.setStrokeType(StrokeType.INSIDE);
            _comboBorderFadeEffect.setX(Math.round(_combo.getLayoutX()));
            _comboBorderFadeEffect.setY(Math.round(_combo.getLayoutY()));
            _comboBorderFadeEffect.setManaged(false);
            _comboBorderFadeEffect.setFill(null);
            ((Pane) _combo.getParent()).getChildren().add(_comboBorderFadeEffect);
        }

        // Over 45 ms the shadow alpha and the rectangle's opacity both rise together from 0 to 1.
        Transition shadowInBorderOut = new Transition()
        {
            {
                setCycleDuration(Duration.millis(45));
            }

            protected void interpolate(double frac)
            {
                Color c = Color.color(sc.getRed(), sc.getGreen(), sc.getBlue(), frac);

                // fade in the shadow effect
                _dropShadow.setColor(c);

                // fade out border...
                if (_comboBorderFadeEffect != null)
                {
                    _comboBorderFadeEffect.setOpacity(frac);
                }
            }
        };

        // create a clip to make the shadow effect only underneath the popup.
        Rectangle clip = new Rectangle(-10, -1, _popupPane.getWidth() + 20, _popupPane.getHeight() + 20);
        // The clip reaches 10 px past each side, 20 px past the bottom and 1 px above the top,
        // using the pane's size at this moment, so the shadow shows at the sides and bottom but
        // not above.
        _popupPane.setClip(clip);

        shadowInBorderOut.setCycleCount(1);
        shadowInBorderOut.setAutoReverse(false);
        shadowInBorderOut.setOnFinished(event ->
        {
            final Node rootPopup = _popup.getScene().getRoot();

            int slideDurationMs = 100;
            // Lists of seven items or fewer slide in 60 ms instead of 100 ms.
            if (_listView.getItems().size() <= 7)
            {
                slideDurationMs = 60;
            }

            // slide down the popup
            TranslateTransition slide = new TranslateTransition(Duration.millis(slideDurationMs), rootPopup);
            slide.setToY(1.0);
            // The root is moved up by its own height before the slide plays, so the first frame
            // already shows it above its place, e.g. a height of 140 slides from -140 to 1.
            rootPopup.setTranslateY(rootPopup.getLayoutBounds().getHeight() * -1);
            slide.setFromY(rootPopup.getLayoutBounds().getHeight() * -1);
            slide.setAutoReverse(false);
            // Opacity is restored only after the slide has started with the root moved up, so the
            // popup never shows in its final place before sliding.
            slide.playFromStart();

            // make visible the popup
            rootPopup.setOpacity(1.0);
        });

        shadowInBorderOut.playFromStart();
    }

    private void animatePopupCollapse()
    {
        // animate the shadow out and border out
        final DropShadow shadow = _dropShadow;
        // The current RGB is kept and the alpha is driven from 1 down to 0 over 100 ms, even if a
        // fade-in was stopped partway.
        Color sc = shadow.getColor();
        Transition shadowOut = new Transition()
        {
            {
                setCycleDuration(Duration.millis(100));
            }

            protected void interpolate(double frac)
            {
                Color c = Color.color(sc.getRed(), sc.getGreen(), sc.getBlue(), 1.0 - frac);
                shadow.setColor(c);
            }
        };

        shadowOut.setCycleCount(1);
        shadowOut.setAutoReverse(false);
        // Kept so the next opening can stop this fade-out.
        _shadowOut = shadowOut;
        shadowOut.playFromStart();

        // remove the border effect.
        if (_comboBorderFadeEffect != null)
        {
            ((Pane) _combo.getParent()).getChildren().remove(_comboBorderFadeEffect);
            // Set to null so the next opening builds a new rectangle from the combo's bounds at
            // that time.
            _comboBorderFadeEffect = null;
        }
    }

    /**
     * _listView exists only after initPopupContent has run, so this must not be called before the
     * popup content is first requested.
     */
    public MultipleSelectionModel<T> getListViewSelectionModel()
    {
        return _listView.getSelectionModel();
    }
}
