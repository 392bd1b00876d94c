/*
 * A toggle button that shows only a checkbox glyph, marked when selected and blank otherwise. A
 * listener on the selected property swaps the glyph.
 */
package com.teltevio.desktop.controls;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ToggleButton;
import javafx.scene.text.Text;

public class TriedToggleButton extends ToggleButton {

	private Text _iconSelected = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CHECKBOX_MARKED_OUTLINE, "24px");	
	/**
	 * Both glyphs are created once per button and reused on every toggle.
	 */
	private Text _iconNotSelected = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CHECKBOX_BLANK_OUTLINE, "24px");
	
	public TriedToggleButton() {
		super();
		getStyleClass().addAll("glyph-toggle", "tried-toggle");
		setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		// The button starts unselected, so the blank glyph matches its initial state. The listener
		// only reacts to later changes.
		setGraphic(_iconNotSelected);
		// Double.MAX_VALUE lets a parent layout stretch the button vertically.
		setMaxHeight(Double.MAX_VALUE);

		// Switch the icon with the selection state
		selectedProperty().addListener((observable, oldValue, selected) -> setGraphic(selected ? _iconSelected : _iconNotSelected));
	}
}
