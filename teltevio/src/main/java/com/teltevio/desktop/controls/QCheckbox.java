/*
 * A Button that works as a two-state toggle. A boolean property holds the state, and each fire
 * flips it. A change listener then swaps the graphic between two lazily built icons and sets the
 * "checked" CSS pseudo-class.
 */
package com.teltevio.desktop.controls;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Button;

// A variant of the CheckBox that allows to specify "isChecked" as an observable property
public class QCheckbox extends Button {

	/**
	 * Each icon is built on first use and then reused for every render.
	 */
	private Node _checkedIcon, _uncheckedIcon;
	
	private SimpleBooleanProperty _checked = new SimpleBooleanProperty();

	private static final PseudoClass CHECKED_PSEUDO_CLASS = PseudoClass.getPseudoClass("checked");

	public QCheckbox(boolean isChecked) {
		init(isChecked);
	}

	public QCheckbox(String text, boolean isChecked) {
		super(text);
		init(isChecked);
	}

	private void init(boolean isChecked) {
		
		// Add the classes specific to a CheckBox.
		getStyleClass().setAll("qcheck-box");

		// Every later change of the property re-renders the graphic and pseudo-class, whether it
		// comes from fire or from outside through checkedProperty.
		_checked.addListener((ChangeListener)(observable, oldValue, newValue) -> { 
			renderForState();
		});
		
		_checked.set(isChecked);
		// This call is needed because set(false) on a new property leaves its value unchanged, so
		// the listener never fires and no graphic would be set.
		renderForState();
	}
	
	private void renderForState()
	{
		 this.setGraphic(isChecked() ? getCheckIcon() : getUncheckedIcon());
		 pseudoClassStateChanged(CHECKED_PSEUDO_CLASS, isChecked());
	}

	@Override
	public void fire() {
		// Action handlers run before the toggle, so during them isChecked still returns the
		// previous state.
		super.fire();
		_checked.set(!_checked.get());
		 
	}
	
	public boolean isChecked() {
		return _checked.get();
	}
	
	public SimpleBooleanProperty checkedProperty()
	{
		return _checked;
	}
	
	

	private Node getCheckIcon() {
		if(_checkedIcon == null)
			_checkedIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CHECKBOX_MARKED, "24px");
		
		return _checkedIcon;
	}

	public Node getUncheckedIcon() {
		if(_uncheckedIcon == null)
			_uncheckedIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CHECKBOX_BLANK_OUTLINE, "24px");
		
		return _uncheckedIcon;
	}
}
