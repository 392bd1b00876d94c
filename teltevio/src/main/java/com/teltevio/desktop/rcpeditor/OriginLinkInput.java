/*
 * Shows a drop-down whose closed label sums up a recipe's source and whose popup holds a form for
 * the source's name and web address. createDropDownLabel and createMenuItems build the controls,
 * the constructor then adds listeners on both text fields, and bindModel ties the fields two-way
 * to an EditedRecipeModel. Each edit refreshes the label through onTextUpdate, and each URL edit
 * also shows or hides the browser link depending on whether the text parses as a URL.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.desktop.MainApp;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CustomDropDown;
import com.teltevio.desktop.utils.UIUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

public class OriginLinkInput extends CustomDropDown {

    private TextField _tfLinkName;
    private TextField _tfLinkUrl;
    private Label _sourceNameDisplay;
    private Hyperlink _linkOpenInBrowser;
    /**
     * Both text fields share this handler: Enter, Accept or Escape closes the popup, and other
     * keys are left to the field.
     */
    private EventHandler<KeyEvent> _enterPressedHandler = event -> {
        if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.ACCEPT) {
            getDropDownMenu().hide();
        }
        else if (event.getCode() == KeyCode.ESCAPE)
            getDropDownMenu().hide();
    };

    /**
     * The listeners below dereference _tfLinkName, _tfLinkUrl and _linkOpenInBrowser, which are
     * assigned only in createMenuItems and createDropDownLabel, so those must already exist when
     * super() returns.
     */
    public OriginLinkInput() {
        super();
        setMaxWidth(Double.MAX_VALUE);

        _tfLinkName.textProperty().addListener((InvalidationListener) observable -> onTextUpdate());
        _tfLinkUrl.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            onTextUpdate();

            // The browser link is shown only when java.net.URL accepts the text: text with a
            // protocol and host passes, while a bare host name with no protocol throws
            // MalformedURLException and keeps the link hidden. An empty field skips parsing.
            boolean validUrl = false;
            String url = _tfLinkUrl.getText();
            if (StringUtils.isNotEmpty(url)) {
                try {
                    new URL(url);
                    validUrl = true;
                } catch (MalformedURLException e) { }
            }
            _linkOpenInBrowser.setVisible(validUrl);
        });
    }

    public void bindModel(final EditedRecipeModel model) {
        // Binding two-way copies the model's current values into the fields, which fires the text
        // listeners and so updates the label and link straight away.
        _tfLinkName.textProperty().bindBidirectional(model.sourceLinkNameProperty());
        _tfLinkUrl.textProperty()
                .bindBidirectional(model.sourceLinkURLProperty());
    }

    @Override
    protected Label createDropDownLabel() {
        _sourceNameDisplay = new Label(R.text("recipeform.specifysource"));
        return _sourceNameDisplay;
    }

    @Override
    protected List<MenuItem> createMenuItems() {
        // -- Custom pane to handle input
        VBox linkForm = new VBox();
        linkForm.setId("linkForm");
        linkForm.setPrefWidth(UIUtils.SP(380));

        Label lbLinkName = new Label(R.text("ui_origindialog.sourcename"));
        _tfLinkName = new TextField();
        _tfLinkName.setPromptText(R.text("ui_origindialog.forexample"));
        // The wrapping lambda reads _enterPressedHandler when a key is pressed, not now, so it
        // still works if this method runs from the superclass constructor, before that field is
        // initialized.
        _tfLinkName.setOnKeyPressed(event -> _enterPressedHandler.handle(event));

        Label lbLinkUrl = new Label(R.text("ui_origindialog.web"));

        VBox.setMargin(lbLinkUrl, new Insets(UIUtils.SP(12), 0, 0, 0));

        _tfLinkUrl = new TextField();
        _tfLinkUrl.setPromptText(R.text("ui_origindialog.webexample"));
        _tfLinkUrl.setOnKeyPressed(event -> _enterPressedHandler.handle(event));

        _linkOpenInBrowser = new Hyperlink();
        _linkOpenInBrowser.setText("Voir dans un navigateur web");
        _linkOpenInBrowser.setAlignment(Pos.CENTER_RIGHT);
        // Opens the URL field's current text through the application's host services, that is in
        // the system's default browser.
        _linkOpenInBrowser.setOnAction(event -> MainApp.get().getHostServices().showDocument(_tfLinkUrl.getText()));

        linkForm.getChildren().addAll(lbLinkName, _tfLinkName, lbLinkUrl, _tfLinkUrl, _linkOpenInBrowser);

        // A SeparatorMenuItem does not hide the menu on click, so clicks inside the form keep the
        // popup open; setContent replaces its separator with the form.
        SeparatorMenuItem item = new SeparatorMenuItem();
        item.setContent(linkForm);

        List<MenuItem> items = new ArrayList<>(1);
        items.add(item);
        return items;
    }

    @Override
    protected boolean alignPopupToRight() {
        return true;
    }

    @Override
    protected void onDropDownOpened() {
        // Focus goes to the name field so typing can start as soon as the popup opens.
        _tfLinkName.requestFocus();
    }

    /**
     * Picks the label text by priority: a non-blank name, else a non-blank URL, else the default
     * prompt. For example a name of only spaces with a filled URL shows the URL.
     */
    private void onTextUpdate() {
        String name = _tfLinkName.getText();
        String url = _tfLinkUrl.getText();
        if (StringUtils.isNotBlank(name)) {
            _sourceNameDisplay.setText(name);
        }
        else if (StringUtils.isNotBlank(url)) {
            _sourceNameDisplay.setText(url);
        }
        else {
            _sourceNameDisplay.setText(R.text("recipeform.specifysource"));
        }
    }

}
