package com.teltevio.desktop.rcpeditor;

import java.lang.reflect.Field;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.skin.MenuButtonSkin;
import javafx.scene.control.skin.MenuButtonSkinBase;
import javafx.scene.layout.Region;
import javafx.stage.WindowEvent;

/**
 * This is a replacement for JavaFX's MenuButtonSkin, to provide similar
 * behaviour to Android Combo Boxes.
 * The remote caller should ensure the MenuButton always carry custom menu items
 * whose content is a {@link Region}.
 */
public class AndroidMenuButtonSkin extends MenuButtonSkin {

    static final String AUTOHIDE = "autoHide";

    private final ContextMenu popup;

    /**
     * Creates a new AndroidMenuButtonSkin instance for the given button.
     */
    public AndroidMenuButtonSkin(MenuButton menuButton) {
        super(menuButton);
        popup = getPopup();

        popup.setOnShowing((WindowEvent ae) -> onPopupOpening());
        popup.setOnShown((WindowEvent ae) -> onPopupOpened());
    }

    /**
     * Before the popup appear, we want to make the CustomMenuItem fill the width
     * of the button.
     */
    private void onPopupOpening() {
        // Items are 2 px narrower than the button, so a 200 px button gives 198 px items.
        double itemWidth = getSkinnable().getWidth() - 2;
        // Every item must be a CustomMenuItem with Region content. Anything else throws
        // ClassCastException here.
        for (MenuItem item : popup.getItems()) {
            ((Region) ((CustomMenuItem) item).getContent()).setPrefWidth(itemWidth);
        }
        // Kept invisible while being sized and placed. onPopupOpened makes it visible again.
        popup.getScene().getRoot().setOpacity(0);
    }

    private void onPopupOpened() {
        double height = getSkinnable().getHeight();
        popup.setY(popup.getY() - height);
        popup.getScene().getRoot().setOpacity(1);
    }

    private void onClosePopup() {
    }

    /**
     * The base skin keeps its popup in a package-private field.
     */
    private ContextMenu getPopup() {
        try {
            Field popupField = MenuButtonSkinBase.class.getDeclaredField("popup");
            popupField.setAccessible(true);
            return (ContextMenu) popupField.get(this);
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
