/*
 * Graphic-only button showing a 24px Material Design icon, with a minimum width bound to its
 * height plus 4, e.g. 34 for a height of 30.
 */
package com.teltevio.desktop.controls;

import de.jensd.fx.glyphs.GlyphIcons;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;

public class CDRImageButton extends Button
{
    public CDRImageButton()
    {
        this(null);
    }

    public CDRImageButton(GlyphIcons icon)
    {
        getStyleClass().addAll("materialImgButton");
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        minWidthProperty().bind(heightProperty().add(4));

        // A null icon or any other kind of GlyphIcons leaves the button without a graphic.
        if (icon != null && icon instanceof MaterialDesignIcon)
        {
            setGraphic(MaterialDesignIconFactory.get().createIcon(icon, "24px"));
        }
    }
}
