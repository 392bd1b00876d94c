/*
 * Stacks form rows vertically and checks or marks the rows that are ValidatorPane instances,
 * matching them to server errors by field name. It can also lay a wait indicator over the whole
 * form. That indicator is created on demand and removed again, and the layout override stretches
 * it across the form.
 */
package com.teltevio.desktop.controls;

import com.teltevio.commons.items.rest.InvalidFields;
import com.teltevio.desktop.utils.UIUtils;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class FormPane extends VBox
{
    /**
     * Starts true; validate recomputes it from the ValidatorPane rows.
     */
    private BooleanProperty _valid;
    private WaitPane _waitPane;

    public FormPane()
    {
        super(UIUtils.SP(24));

        getStyleClass().add("form-pane");

        _valid = new SimpleBooleanProperty(true);
    }

    /**
     * Repeated calls with the same value do nothing, because the overlay is created only when it
     * is absent and removed only when it is present.
     */
    public void showWaitPane(boolean wait)
    {
        if (wait)
        {
            if (_waitPane == null)
            {
                _waitPane = new WaitPane(UIUtils.SP(64));
                // It is unmanaged so that the VBox does not stack it as a row; layoutChildren
                // sizes it separately.
                _waitPane.setManaged(false);
                _waitPane.resizeRelocate(0, 0, getWidth(), getHeight());

                getChildren().add(_waitPane);
                requestLayout();
            }
        }
        else
        {
            if (_waitPane != null)
            {
                getChildren().remove(_waitPane);
                _waitPane = null;
            }
        }
    }

    @Override
    protected void layoutChildren()
    {
        super.layoutChildren();

        // Laid out after the rows so that the overlay covers the full form area.
        if (_waitPane != null)
            super.layoutInArea(_waitPane, 0, 0, getWidth(), getHeight(), 0, HPos.CENTER, VPos.CENTER);
    }

    /**
     * Valid only when every ValidatorPane child reports valid; a form with no such rows counts as
     * valid.
     */
    public void validate()
    {
        boolean allValid = true;

        for(Node row : getChildren())
        {
            if (row instanceof ValidatorPane)
            {
                if (!((ValidatorPane) row).isValid())
                    allValid = false;
            }
        }

        _valid.set(allValid);
    }

    /**
     * A null invalidFields, or a field missing from its error map, clears that row's warning, so
     * each call replaces all warnings shown before.
     */
    public void showInvalidFields(InvalidFields invalidFields)
    {
        for(Node row : getChildren())
        {
            if (row instanceof ValidatorPane)
            {
                final ValidatorPane validatorPane = (ValidatorPane) row;
                final String fieldName = validatorPane.getFieldName();
                final String warnMessage = invalidFields != null ? (String) invalidFields.getErrors().get(fieldName) : null;

                if (warnMessage != null)
                    validatorPane.showWarnMessage(warnMessage);
                else
                    validatorPane.hideWarnMessage();
            }
        }
    }
}
