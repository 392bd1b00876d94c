package com.teltevio.desktop.rcpbrowser.explorator;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ToggleButton;
import javafx.scene.text.Text;

/**
 * Very specific material design iconed large toggle button with custom icon changing when
 * selection state is toggled
 */
class ToggleFilterButton extends ToggleButton {

  /**
   * Both icons are built once and swapped on toggle, not recreated.
   */
  private final Text _iconSelected;
  private final Text _iconNotSelected;

  public ToggleFilterButton(MaterialDesignIcon iconSelected, MaterialDesignIcon iconUnselected) {
    // Create the icons
    this._iconSelected = MaterialDesignIconFactory.get().createIcon(iconSelected, "24px");
    this._iconNotSelected = MaterialDesignIconFactory.get().createIcon(iconUnselected, "24px");

    // Apply some css custom styling
    getStyleClass().addAll("button", "materialImgButton");
    // Only the icon is shown, with no text.
    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    // Lets the button grow to the full height its parent gives it.
    setMaxHeight(Double.MAX_VALUE);

    // Default state
    setGraphic(_iconNotSelected);

    // Change icon each time toggle state changes
    selectedProperty().addListener((observable, oldValue, selected) -> {
      // The unselected icon is set at construction, so the graphic matches the default state
      // before the first toggle.
      setGraphic(selected ? _iconSelected : _iconNotSelected);
    });
  }
}
