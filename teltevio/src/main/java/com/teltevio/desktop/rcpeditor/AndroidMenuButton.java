package com.teltevio.desktop.rcpeditor;

import javafx.scene.control.MenuButton;
import javafx.scene.control.Skin;

/**
 * MenuButton carrying the "combo" style class and rendered by AndroidMenuButtonSkin.
 */
public class AndroidMenuButton extends MenuButton {

    /**
     * Creates a new MenuButton with the given text.
     */
    public AndroidMenuButton(String text) {
        super(text);
        getStyleClass().add("combo");
    }

    /**
     * This method return a subclass of {@link Skin} to set as the skin that should
     * be used for rendering this Control.
     */
    @Override
    protected Skin<?> createDefaultSkin() {

        return new AndroidMenuButtonSkin(this);
    }

}
