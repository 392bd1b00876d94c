package com.teltevio.desktop.controls;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ToggleButton;
import javafx.scene.text.Text;

/**
 *
 * Bouton bascule en forme de coeur, plein lorsqu'il est sélectionné
 *
 */
public class FavoriteToggleButton extends ToggleButton
{
    private Text _iconSelected = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.HEART, "24px");
    private Text _iconNotSelected = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.HEART_OUTLINE, "24px");

    public FavoriteToggleButton()
    {
        getStyleClass().addAll("glyph-toggle", "fav-toggle");

        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        setGraphic(_iconNotSelected);

        setMaxHeight(Double.MAX_VALUE); // Sinon le bouton ne prend pas toute la place en vertical

        selectedProperty().addListener((observable, oldValue, selected) -> setGraphic(selected ? _iconSelected : _iconNotSelected));
    }
}
