/*
 * Dialog asking for a name under which a meal is saved as a menu. The text field is wrapped in a
 * validator that rejects empty text, and the save button follows the validator's state.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.FormPane;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.ValidatorPane;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.textfield.CustomTextField;

public class SaveMealAsMenuDialog extends StandardDialog
{
    private final ValidatorPane _nameValidator;
    private final CustomTextField _tbMenuName;

    public SaveMealAsMenuDialog(CalendarView owner)
    {
        super(owner.getScene().getWindow());

        setMainHeader(R.text("savemealdlg.header"));
        setSubHeader( R.text("savemealdlg.subhead"));
        _subHeader.setWrapText(true);
        _subHeader.setPrefWidth(340);
        setOkButtonText( R.text("global.save") );

        FormPane form = new FormPane();
        _tbMenuName = new CustomTextField();
        _tbMenuName.setPromptText(R.text("savemealdlg.prompt"));
        _nameValidator = ValidatorPane.createTextValidator("menuName",
                _tbMenuName, _tbMenuName.textProperty(),
                ValidatorPane.getEmptyTextValidator());
        form.getChildren().addAll( _nameValidator);
        setContent(form);

        _btOk.disableProperty().bind(_nameValidator.isValidProperty().not());

        // Starts invalid so the save button is disabled before anything is typed.
        _nameValidator.setIsValid(false);
    }

    @Override
    public void acceptDialog()
    {
        super.acceptDialog();
    }

    public String getMenuName()
    {
        // Surrounding whitespace is dropped and names over 100 characters are shortened; for
        // example, a 150-character name becomes its first 97 characters plus an ellipsis of three
        // dots.
        return StringUtils.abbreviate( _tbMenuName.getText().trim(), 100 );
    }

    @Override
    public void onDialogShown()
    {

    }
}
