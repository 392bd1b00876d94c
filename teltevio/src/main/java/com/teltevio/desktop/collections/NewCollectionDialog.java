/*
 * Shows a dialog that asks for a collection name and a parent folder, and previews where the
 * collection will be created. Every edit of the title and every folder choice runs
 * updateDestinationText, which joins the chosen directory and the title into one normalized path
 * and writes it into a read-only folder field. Two empty-field validators drive the OK button, so
 * it stays disabled until the title is filled and a directory is known. After the dialog is
 * accepted, callers read the name and the parent directory separately through the two public
 * getters.
 */
package com.teltevio.desktop.collections;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRImageButton;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.TextFieldValidator;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.DirectoryChooser;
import javafx.stage.Window;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

public class NewCollectionDialog extends StandardDialog {

    /**
     * Display-only field holding the preview path; code is its only writer, and its emptiness
     * tells the validator whether a directory has been chosen.
     */
    private final TextField _tfFolder;
    private final TextField _tfTitle;
    private final ValidationSupport _validationSupport = new ValidationSupport();

    /**
     * Parent directory of the new collection, or null when none is usable; it starts from the
     * configured documents directory and is replaced by each folder-chooser result.
     */
    private File _selectedDir;

    public NewCollectionDialog(Window owner) {

        super(owner, "contentPanePadded");

        setMainHeader(R.text("newcollectiondialog.wintitle"));
        setSubHeader(R.text("newcollectiondialog.subheader"));
        setOkButtonText(R.text("newcollectiondialog.button.ok"));
        setCancelButtonText(R.text("newcollectiondialog.button.cancel"));

        //Create the content of the dialog
        Label lblName = new Label(R.text("newcollectiondialog.collection_name"));
        lblName.setWrapText(true);
        _tfTitle = new TextField();
        // The formatter rejects edits to the title text while it is being typed.
        _tfTitle.setTextFormatter(TextFieldValidator.createFolderValidator());
        _tfTitle.setMaxWidth(Double.MAX_VALUE);
        // Recomputes the preview on every keystroke, so the folder field always matches the
        // current title.
        _tfTitle.textProperty().addListener(((observable, oldValue, newValue) -> updateDestinationText()));

        Label lblFolder = new Label(R.text("newcollectiondialog.collection_destination"));
        lblFolder.setWrapText(true);
        _tfFolder = new TextField();
        // Disabled so the path can only come from the chooser and the title, never from typing.
        _tfFolder.setDisable(true);
        _tfFolder.setMaxWidth(Double.MAX_VALUE);

        CDRImageButton btSelectFolder = new CDRImageButton(MaterialDesignIcon.FOLDER);
        btSelectFolder.setOnAction(event -> selectFolder(event));

        GridPane formPane = new GridPane();
        formPane.setPrefWidth(UIUtils.SP(500));
        formPane.setVgap(UIUtils.DEFAULT_PADDING);
        formPane.setHgap(UIUtils.DEFAULT_PADDING);
        GridPane.setHgrow(_tfTitle, Priority.ALWAYS);
        GridPane.setHgrow(_tfFolder, Priority.ALWAYS);

        formPane.add(lblName, 0,0);
        // The title spans columns 1 and 2, so its right edge lines up with the folder button
        // placed in column 2 of the next row.
        formPane.add(_tfTitle, 1,0, 2,1);

        formPane.add(lblFolder, 0,1);
        formPane.add(_tfFolder, 1,1);
        formPane.add(btSelectFolder, 2,1);

        setContent(formPane);

        // Validation
        _btOk.disableProperty().bind(_validationSupport.invalidProperty());
        _validationSupport.setErrorDecorationEnabled(false);
        _validationSupport.setValidationDecorator(null);
        // Together with the binding of the OK button's disable property to invalidProperty, these
        // validators enable OK only when both fields hold text; the folder field is empty exactly
        // when _selectedDir is null.
        _validationSupport.registerValidator(_tfTitle, Validator.createEmptyValidator(null));
        _validationSupport.registerValidator(_tfFolder, Validator.createEmptyValidator(null));

        // If possible, start the dialog from the user's documents directory
        _selectedDir = new File(AppConfig.getConfigValues().userOSDocumentDir);
        // A configured documents path that does not exist leaves no directory, so the folder field
        // stays empty and OK stays disabled until the user picks one.
        if (!_selectedDir.exists())
            _selectedDir = null;

        // Make sure the Destination folder field is set right when opening the dialog
        updateDestinationText();

        // Fix the width of the dialog to display the subheader entirely
        _subHeader.setPrefWidth(UIUtils.SP(500));

        // Size to scene
        sizeToScene();
    }

    // --------------------------------------------------------------------------------------------- Listeners

    private void selectFolder(ActionEvent event) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle(R.text("newcollectiondialog.select_folder"));
        File initialDir = new File(AppConfig.getConfigValues().userOSDocumentDir);
        // The chooser always opens at the documents directory when it is a directory, not at the
        // previously chosen folder.
        if (initialDir.isDirectory())
            directoryChooser.setInitialDirectory(initialDir);

        // showDialog returns null when the chooser is cancelled; that null replaces any earlier
        // choice, clears the preview and so disables OK again.
        _selectedDir = directoryChooser.showDialog(JfxAppComponents.getMainWindow().getWindow());
        updateDestinationText();
    }

    private void updateDestinationText() {

        if (_selectedDir != null) {
            String path = _selectedDir.getAbsolutePath();
            // normalize removes "." and ".." segments and doubled separators; with an empty title
            // the preview is just the directory followed by a separator, which still counts as
            // non-empty for the folder validator.
            String text = FilenameUtils.normalize(path + AppConfig.FILE_SEP + _tfTitle.getText());

            // Collapse doubled backslashes in the path into a single one
            text = StringUtils.replace(text, "\\\\", "\\");
            _tfFolder.setText(text);
        } else
            _tfFolder.clear();
    }

    /**
     * Accepts only when both validators pass, matching the state of the OK button.
     */
    @Override
    public void acceptDialog() {
        // This should be unnecessary, for the OK button should be disabled at this point.
        // But better safe than sorry :-)
        if (!_validationSupport.isInvalid())
            super.acceptDialog();
    }

    @Override
    public void onDialogShown() {
        // Puts the caret in the name field as soon as the dialog appears.
        _tfTitle.requestFocus();
    }

    // --------------------------------------------------------------------------------------------- Public interface

    public String getCollectionName() {
        return _tfTitle.getText();
    }

    /**
     * Returns the parent directory, not the combined path shown in the folder field; callers
     * combine it with getCollectionName themselves.
     */
    public File getCollectionDirectory() {
        return _selectedDir;
    }
}
