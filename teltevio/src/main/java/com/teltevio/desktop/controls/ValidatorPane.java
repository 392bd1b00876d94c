/*
 * Wraps an input control in a stack pane that overlays an alert icon on the control's right edge
 * whenever the valid flag is false. createTextValidator ties a text property to an IValidator so
 * each text change re-evaluates the flag. showWarnMessage also adds an unmanaged warning label,
 * which layoutChildren places just below the pane's bounds. Panes start valid, and only changes
 * are checked, never the initial value.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import org.apache.commons.lang3.StringUtils;

public class ValidatorPane extends StackPane {

	private Control _control;
	private Text _invalidIcon;
	private BooleanProperty isValid;
	private String _fieldName;
	private Label _warnMessage;
		
	// Common public validator
	public static EmptyTextValidator _emptyTextValidator;
	
	// ------------------------------------------------------------
	@FunctionalInterface
	public interface IValidator<T> {
		public boolean validate(T value);
	}
	
	// ------------------------------------------------------------
	public static class EmptyTextValidator implements IValidator<String> {
		@Override
		public boolean validate(String value) {
			// Null, empty or whitespace-only text is invalid.
			return StringUtils.isNotBlank(value);
		}	
	}
	
	// ------------------------------------------------------------
	public static EmptyTextValidator getEmptyTextValidator() {
		if (_emptyTextValidator == null) {
			_emptyTextValidator = new EmptyTextValidator();
		}
		return _emptyTextValidator;
	}
	
	// ------------------------------------------------------------
	private ValidatorPane(String fieldName, Control control) {
		_control = control;
		_fieldName = fieldName;

		isValid = new SimpleBooleanProperty(true);
		_invalidIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ALERT_CIRCLE, "24px");
		_invalidIcon.getStyleClass().add("warnicon");
		_invalidIcon.setVisible(false);

		// Through this binding the icon shows exactly when the flag is false. Because the property
		// is bound, setVisible can no longer be called on it.
		_invalidIcon.visibleProperty().bind(isValidProperty().not());
		StackPane.setAlignment(_invalidIcon, Pos.CENTER_RIGHT);
		StackPane.setMargin(_invalidIcon, new Insets(0, UIUtils.SP(4), 0, 0));
		// The control is added first and the icon second, so the icon draws on top of the control.
		getChildren().addAll(_control, _invalidIcon);
	}

	// ------------------------------------------------------------
	public static ValidatorPane createTextValidator(String fieldName, Control control, StringProperty controlValue, IValidator<String> validator) {
		ValidatorPane validatorPane = new ValidatorPane(fieldName, control);
		controlValue.addListener((observable, oldValue, newValue) -> {
			// Each new text value goes to the validator. The initial value is never checked, so
			// the pane stays valid until the first edit.
			validatorPane.setIsValid(validator.validate(newValue));
		});
		return validatorPane;
	}

	// ------------------------------------------------------------
	public String getFieldName() {
		return _fieldName;
	}

	// ------------------------------------------------------------
	public boolean isValid() {
		return isValid.get();
	}

	// ------------------------------------------------------------
	public BooleanProperty isValidProperty() {
		return isValid;
	}

	// ------------------------------------------------------------
	public void setIsValid(boolean isValid) {
		this.isValid.set(isValid);
	}
	
	// ------------------------------------------------------------
	public void showWarnMessage(String message) {
		// Marks the pane invalid. hideWarnMessage does not restore validity, so the caller or the
		// text listener must set it back.
		setIsValid(false);
		if (_warnMessage == null) {
			_warnMessage = new Label(message);
			_warnMessage.getStyleClass().add("warning");
			// Unmanaged so the label does not change the pane's size; layoutChildren positions it
			// instead.
			_warnMessage.setManaged(false);
			getChildren().add(_warnMessage);
			requestLayout();
		} else {
			_warnMessage.setText(message);
			requestLayout();
		}
	}
	
	// ------------------------------------------------------------
	public void hideWarnMessage() {
		if (_warnMessage != null) {
			getChildren().remove(_warnMessage);
			// Cleared so the next showWarnMessage builds a fresh label.
			_warnMessage = null;
		}
	}
	
	// -------------------------------------------------------------
	@Override
	protected void layoutChildren() {
      super.layoutChildren();
      if (_warnMessage != null) {
    	  // Places the label below the pane at y = height + 2, inset by half the default padding
    	  // on each side. With a padding of 8, a 200-wide pane gives x 4 and width 192.
    	  double padding = UIUtils.DEFAULT_PADDING / 2.0;
    	  double h = _warnMessage.prefHeight(getWidth());
    	  layoutInArea(_warnMessage, padding, getHeight()+2, getWidth() - padding * 2, h, 0, HPos.LEFT, VPos.TOP);
    }
	}
}
