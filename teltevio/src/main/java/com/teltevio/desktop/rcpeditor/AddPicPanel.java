/*
 * Shows a centered, localized sentence with two links for adding a picture: one picks a file from
 * disk, the other pastes from the clipboard. Both paths hand the chosen picture to the listener
 * given at construction, and any exception is reported through the error handler.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.utils.ClipboardImageHandler;
import com.teltevio.desktop.utils.PictureSelector;

import java.text.MessageFormat;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

import org.controlsfx.control.HyperlinkLabel;

public class AddPicPanel extends StackPane {

    private HyperlinkLabel _addLinks;
    /**
     * Guards the one-time alignment done on the first layout pass.
     */
    private boolean _hyperlinkAligned = false;
    private PictureSelector.IPicSelectedListener _selectionListener;

    public AddPicPanel(PictureSelector.IPicSelectedListener listener) {
        super();
        _selectionListener = listener;
        getStyleClass().add("add_pic_panel");
        String selectLink = R.text("recipeditordialogv2.selectpic");
        String pasteLink = R.text("recipeditordialogv2.pastepic");
        // The two link words are inserted into the localized sentence. The click handler later
        // recognises each link by comparing its text with these same words.
        String textLink = MessageFormat.format(R.text("recipeditordialogv2.addpiclink"), selectLink, pasteLink);
        _addLinks = new HyperlinkLabel() {
            @Override
            protected void layoutChildren() {
                super.layoutChildren();
                // The label's internal TextFlow exists only after a layout pass, so it is centered
                // and its plain Text nodes styled here, once. The cast assumes the TextFlow is the
                // first child.
                if (!_hyperlinkAligned) {
                    _hyperlinkAligned = true;
                    TextFlow tf = (TextFlow) _addLinks.getChildrenUnmodifiable().get(0);
                    tf.setTextAlignment(TextAlignment.CENTER);
                    for (Node node : tf.getChildren()) {
                        if (node instanceof Text) {
                            node.getStyleClass().add("pictureSelectorFix");
                        }
                    }
                }
            }
        };
        _addLinks.setText(textLink);
        _addLinks.setMaxHeight(20);
        // Draws the links 30 pixels lower without changing the space they take in layout.
        _addLinks.setTranslateY(30);
        _addLinks.setPadding(new Insets(0, 20, 0, 20));
        _addLinks.setOnAction(event -> {
            event.consume();
            // The event source is the clicked Hyperlink; text that matches neither word is
            // ignored.
            Hyperlink link = (Hyperlink) event.getSource();
            String text = link.getText();
            try {
                if (selectLink.equals(text)) {
                    PictureSelector.selectPictureOnDisk(getScene().getWindow(), _selectionListener);
                }
                else if (pasteLink.equals(text)) {
                    // With no image on the clipboard, a warning is shown and the listener is not
                    // called.
                    if (ClipboardImageHandler.containImage()) {
                        PictureSelector.pastePicture(_selectionListener);
                    }
                    else {
                        WarnDialog.warn(R.text("pasteimg.clipemptytitle"), R.text("pasteimg.clipemptymsg"));
                    }
                }
            }
            catch (Exception e) {
                ErrorHandler.get().showErrorMessage(R.text("global.error_occurred"), e);
            }
        });
        getChildren().addAll(_addLinks);
    }
}
