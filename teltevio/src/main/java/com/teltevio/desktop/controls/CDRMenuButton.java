/*
 * Shows or hides a ContextMenu dropdown from a button: a click hides the menu if it is showing, or
 * else calls the onDropDownOpening hook and shows the menu on the side set by setPosition (bottom
 * by default). The menu root stays transparent while hidden. After each show, a deferred step runs
 * the optional positioning callback and then fades the root in. On hiding, the onDropDownHidden
 * hook runs and the root is made transparent again. Subclasses override the two hooks and fill the
 * menu through getDropDownMenu.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.UI;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;

public class CDRMenuButton extends Button
{
    protected ContextMenu _contextMenu;
    private IPositionningCallback _positionningCallback;
    private Side _position = Side.BOTTOM;

    public CDRMenuButton()
    {
        init();
    }

    public CDRMenuButton(String text)
    {
        super(text);
        init();
    }

    public void addCssClass(String css)
    {
        getStyleClass().add(css);
    }

    public void addCssClass(String... css)
    {
        getStyleClass().addAll(css);
    }

    public void setPosition(Side position)
    {
        _position = position;
    }

    private void init()
    {
        _contextMenu = new ContextMenu();
        _contextMenu.getStyleClass().add("dropdownmenus");
        _contextMenu.setAutoHide(true);
        // The click that auto-hides the menu is not consumed and still reaches whatever was
        // clicked.
        _contextMenu.setConsumeAutoHidingEvents(false);
        // Starting transparent stops the menu from appearing before its first fade-in.
        _contextMenu.getScene().getRoot().setOpacity(0.0);
        _contextMenu.setOnHidden(event ->
        {
            onDropDownHidden();

            // make the context menu hidden again.
            _contextMenu.getScene().getRoot().setOpacity(0.0);
        });

        setOnAction(event ->
        {
            if (_contextMenu.isShowing())
            {
                _contextMenu.hide();
            }
            else
            {
                onDropDownOpening();
                showMenu();
            }
        });
    }

    protected void onDropDownOpening()
    {
        // do nothing in base class
    }

    protected void onDropDownHidden()
    {
        // do nothing in base class
    }

    private void showMenu()
    {
        showMenu(this, _position, 0, 0);
    }

    public void showMenu(Node anchor, Side side, int x, int y)
    {
        // Hiding first makes an already open menu run its hidden handler, with the hook and the
        // opacity reset, before it shows again at the new anchor.
        _contextMenu.hide();
        _contextMenu.show(anchor, side, x, y);
        positionAndShowMenu();
    }

    public void showMenu(Node anchor, int screenx, int screeny)
    {
        // Unlike the side-based overload, this does not hide an open menu first.
        _contextMenu.show(anchor, screenx, screeny);
        positionAndShowMenu();
    }

    private void positionAndShowMenu()
    {
        // Deferred until after the current event handling, so the callback and the fade run on a
        // menu that show has already opened.
        Platform.runLater(() ->
        {
            if (_positionningCallback != null)
            {
                _positionningCallback.positionPopup(_contextMenu);
            }

            // fade in the context menu
            final FadeTransition fadein = new FadeTransition(UI.DEFAULT_FADE_DURATION, _contextMenu.getScene().getRoot());
            fadein.setToValue(1.0);
            fadein.play();
        });
    }

    public void setOnPopupPositionning(IPositionningCallback positionningCallback)
    {
        _positionningCallback = positionningCallback;
    }

    public ContextMenu getDropDownMenu()
    {
        return _contextMenu;
    }

    public interface IPositionningCallback
    {
        public void positionPopup(ContextMenu contextMenu);
    }

}
