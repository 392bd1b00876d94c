/*
 * Lays out one tree row by hand: an indented expand arrow, an optional checkbox, the label, an
 * optional badge at the right edge and an optional pencil menu button parked just beyond that
 * edge. The owning CDRTreeCell supplies the depth and calls the setters and slideMenuButton as its
 * item and selection change. Showing the menu button moves it and the badge left by the button's
 * width, and layoutChildren narrows the label by the badge's current offset, so the label gives
 * way while the slide runs. Arrow clicks and checkbox toggles are passed back to the cell's tree
 * view.
 */
package com.teltevio.desktop.controls.tree;

import com.teltevio.desktop.controls.CDRMenuButton;
import com.teltevio.desktop.utils.BoundsVal;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.OverrunStyle;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class CDRTreeItemNode extends Region {

    private final Button 	   _btExpand;
    private final Text 		   _arrowIcon;
    private final Label 	   _label;
    private Label 			   _badge;
    private CDRMenuButton      _menuButton;
    private TranslateTransition _slideTransition;
    private List<MenuItem>     _contextMenuItems;
    private CDRTreeCell        _cell;
    private CheckBox           _checkBox;

    /**
     * Applied to the badge while it is shifted from its resting offset, so stylesheets can style
     * the shifted badge differently.
     */
    private static final PseudoClass _opaqueBadge = PseudoClass.getPseudoClass("opaque");
    
    /**
     * Whether the last finished slide left the menu button shown; changing it requests a new
     * layout.
     */
    private boolean            _menuButtonFullyVisible;
    private boolean            _showCheckbox;

    public CDRTreeItemNode(CDRTreeCell cell, List<MenuItem> contextMenuItems, boolean showBadge, boolean showMenuButton)
    {
        _cell = cell;
        _contextMenuItems = contextMenuItems;
        List<Node> nodes = new ArrayList<>(5);

        setPrefWidth(Double.NEGATIVE_INFINITY);

        _showCheckbox = false;
        // The checkbox exists only in checkbox trees, so setCheckboxVisible and setChecked must
        // only be called there; a null cell gets none.
        if (_cell != null && _cell.getTreeView().isCheckboxTree())
        {
            _checkBox = new CheckBox();
            _checkBox.setOnAction(event -> {
                _cell.getTreeView().onNodeChecked(_cell, _checkBox.isSelected());
            });

            nodes.add(_checkBox);
        }

        _label = new Label();
        _label.getStyleClass().add("cdr-tree-item-label");
        _label.setTextOverrun(OverrunStyle.ELLIPSIS);
        _label.setMinWidth(0);

        nodes.add(_label);

        // Without showBadge no badge is built, so setBadge then has nothing to set.
        if (showBadge)
        {
            _badge = new Label();
            _badge.getStyleClass().add("tree-badge");

            // Turns the opaque pseudo-class on when the badge leaves offset 0 and off when it
            // returns to 0; the steps in between keep it on.
            _badge.translateXProperty().addListener((observable, oldValue, newValue) -> {
                double newVal = newValue.doubleValue();
                double oldVal = oldValue.doubleValue();

                if (newVal != 0.0 && oldVal == 0.0)
                {
                    _badge.pseudoClassStateChanged(_opaqueBadge, true);
                }
                else if (newVal == 0.0)
                {
                    _badge.pseudoClassStateChanged(_opaqueBadge, false);
                }
            });

            nodes.add(_badge);
        }

        if (showMenuButton)
        {
            _menuButton = new CDRMenuButton();
            _menuButton.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.PENCIL, "24px"));
            _menuButton.addCssClass("imagebutton", "cdr-tree-item-editbt");
            // Moves the popup left by SP(3) and up by the button's height from the anchor the menu
            // button computed.
            _menuButton.setOnPopupPositionning(menu -> {
                menu.setAnchorX(menu.getAnchorX() - UIUtils.SP(3));
                menu.setAnchorY(menu.getAnchorY() - _menuButton.getHeight());
            });

            nodes.add(_menuButton);
        }

        _arrowIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.TRIANGLE, "12px");

        _btExpand = new Button();
        _btExpand.getStyleClass().add("tree-arrow");
        _btExpand.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        _btExpand.setGraphic(_arrowIcon);
        _btExpand.setGraphicTextGap(0);
        _btExpand.setPadding(new Insets(6));
        _btExpand.setMaxWidth(Double.MAX_VALUE);
        _btExpand.setFocusTraversable(false);
        // Hidden until setHasChilds reports children, but the arrow keeps its width in the layout
        // either way.
        _btExpand.setVisible(false);
        _btExpand.setOnAction(event -> {
            if (_cell != null)
            {
                _cell.getTreeView().onToggleNodeExpansion(_cell);
            }
        });

        nodes.add(_btExpand);
        getChildren().addAll(nodes);

        // Starts collapsed, with the triangle rotated 90 degrees.
        setExpanded(false);
    }

    public void setText(String text) {
        _label.setText(text);
    }

    public void setBadge(String text) {
        _badge.setText(text);
    }

    public void setIcon(Node icon) {
        _label.setGraphic(icon);
    }

    /**
     * A rotation of 180 marks an expanded node and 90 a collapsed one.
     */
    public void setExpanded(boolean expanded) {
        if (expanded)
        {
            _arrowIcon.setRotate(180);
        }
        else
        {
            _arrowIcon.setRotate(90);
        }
    }

    public void setCheckboxVisible(boolean visible)
    {
        _showCheckbox = visible;
        _checkBox.setVisible(_showCheckbox);
    }

    public void setChecked(boolean checked)
    {
        _checkBox.setSelected(checked);
    }

    public void setHasChilds(boolean hasChilds) {
        _btExpand.setVisible(hasChilds);
    }

    private void setMenuButtonFullyVisible(boolean menuButtonFullyVisible)
    {
        if (_menuButtonFullyVisible != menuButtonFullyVisible)
        {
            _menuButtonFullyVisible = menuButtonFullyVisible;
            requestLayout();  // menu button visibility state has changed, layout node is required.
        }
    }

    @Override
    protected void layoutChildren() {
        double    cellHeight = getHeight();
        double    cellWidth  = getWidth();

        // First, we compute the expand button bounds.
        double btExpandWidthNormal = _btExpand.prefWidth(-1);
        // Indentation is half an expand-button width per level: with a 24px button, depth 2 gives
        // 24px before the arrow.
        double leftMargin = _cell == null 
            ? 0
            : _cell.getDepth() * (btExpandWidthNormal / 2);

        BoundsVal arrowBounds = new BoundsVal(leftMargin, 0, btExpandWidthNormal, cellHeight);
        BoundsVal labelBounds = new BoundsVal(0, 0, 0, cellHeight);
        labelBounds.x = leftMargin + btExpandWidthNormal;
        
        BoundsVal checkboxBounds = null;
        // A hidden checkbox gets no space, so the label then starts right after the arrow.
        if (_checkBox != null && _showCheckbox) 
        {
            checkboxBounds = new BoundsVal(0, 0, 0, cellHeight);
            checkboxBounds.w = _checkBox.prefWidth(-1);
            checkboxBounds.x = arrowBounds.getMaxX();

            layoutInArea(_checkBox, checkboxBounds.x, checkboxBounds.y, checkboxBounds.w, checkboxBounds.h, 0, HPos.CENTER, VPos.CENTER);
            labelBounds.x = checkboxBounds.getMaxX();
        }

        BoundsVal badgeBounds = null;

        // Then on the right, the optional badge.
        if (_badge != null)
        {
            badgeBounds = new BoundsVal(0, 0, 0, cellHeight);
            badgeBounds.w = _badge.prefWidth(-1);
            // The badge is right-aligned at its resting position, and translateX shifts it from
            // there.
            badgeBounds.x = cellWidth - badgeBounds.w;

            layoutInArea(_badge, badgeBounds.x, badgeBounds.y, badgeBounds.w, 
                    badgeBounds.h, 0, HPos.CENTER, VPos.CENTER);
        }

        // Then on the right, the menu button, if needed.
        if (_menuButton != null)
        {
            // Laid out from cellWidth, just outside the row, so only a negative translateX brings
            // the button into view.
            layoutInArea(_menuButton, cellWidth, 0, _menuButton.prefWidth(-1), cellHeight, 0, HPos.CENTER, VPos.CENTER);
        }

        // And finally, the label is whatever remains.
        if (badgeBounds != null)
        {
            // Adding the badge's translateX, which is negative while the button is shown, narrows
            // the label during the slide. Example: width 300 and badge 40 give x 260; with the
            // label at x 48 and a 32px button, the width is 260 - 48 - 32 = 180.
            labelBounds.w = badgeBounds.x - labelBounds.x + _badge.getTranslateX();
        }
        else
        {
            labelBounds.w = cellWidth - labelBounds.x;
        }

        layoutInArea(_btExpand, arrowBounds.x, arrowBounds.y, arrowBounds.w, arrowBounds.h, 0, HPos.CENTER, VPos.CENTER);
        layoutInArea(_label, labelBounds.x, labelBounds.y, labelBounds.w, labelBounds.h, 0, HPos.LEFT, VPos.CENTER);
    }

    /**
     * Stops any running slide first and marks the button not fully visible, so each call starts
     * from the current offsets. The drop-down gets the context menu items when shown and is
     * emptied when hidden.
     */
    void slideMenuButton(boolean show, boolean animate)
    {
        if (_slideTransition != null)
        {
            _slideTransition.stop();
            _slideTransition = null;
            setMenuButtonFullyVisible(false);
        }
        
        if (show && _menuButton.getDropDownMenu().getItems().size() == 0)
        {
            _menuButton.getDropDownMenu().getItems().addAll(_contextMenuItems);
        }

        if (!show && _menuButton.getDropDownMenu().getItems().size() > 0)
        {
            _menuButton.getDropDownMenu().getItems().clear();
        }

        if (animate)
        {
            if (!_menuButton.translateXProperty().isBound())
            {
                // Binding the button's offset to the badge's lets one transition on the badge move
                // both nodes.
                _menuButton.translateXProperty().bind(_badge.translateXProperty());
            }

            _slideTransition = new TranslateTransition(Duration.millis(75), _badge);
            // When the slide finishes, the binding is dropped and the badge's final offset decides
            // whether the button counts as fully shown.
            _slideTransition.setOnFinished(event -> {
                _slideTransition = null;
                _menuButton.translateXProperty().unbind();
                setMenuButtonFullyVisible(_badge.getTranslateX() != 0);
            });

            _slideTransition.setInterpolator(Interpolator.EASE_OUT);

            if (show)
            {
                double tx = _menuButton.prefWidth(-1);
                // The target is minus the button's preferred width, the same shift the
                // non-animated branch applies.
                _slideTransition.setToX(tx * -1);
            }
            else
            {
                _slideTransition.setToX(0);
            }

            _slideTransition.play();
        }
        else 
        {
            // Unbinds first because setting a bound JavaFX property throws.
            _menuButton.translateXProperty().unbind();

            if (show)
            {
                double tx = _menuButton.prefWidth(-1) * -1;
                _menuButton.setTranslateX(tx);
                _badge.setTranslateX(tx);
            }
            else
            {
                _menuButton.setTranslateX(0);
                _badge.setTranslateX(0);
            }

            setMenuButtonFullyVisible(show);
        }
    }
}
