/*
 * Builds the email search row, a clearable text field plus a button, and runs an asynchronous
 * lookup through the friends web client. Every outcome, success or failure, goes to the shared
 * result pane passed to the constructor. Editing the text resets that pane so an earlier result is
 * cleared, and a wait pane covers the row while a lookup runs.
 */
package com.teltevio.desktop.friends.invites;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.friends.FoundFriend;
import com.teltevio.commons.friends.InvitedSelfException;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.ClearableTextField;
import com.teltevio.desktop.controls.QHBox;
import com.teltevio.desktop.controls.WaitPane;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class InviteFriendByEmailPane extends QHBox {
    private final ClearableTextField _searchField;
    private final Button _searchButton;
    private final FoundFriendInvitationPane _foundFriendPane;

    private WaitPane _waitPane;

    public InviteFriendByEmailPane(FoundFriendInvitationPane foundFriendPane) {
        super(UIUtils.DEFAULT_PADDING);
        setPadding(new Insets(0, UIUtils.DEFAULT_PADDING, 0, UIUtils.DEFAULT_PADDING));

        _foundFriendPane = foundFriendPane;

        _searchField = new ClearableTextField();
        _searchField.getStyleClass().add("searchfield");
        _searchField.setMaxHeight(Double.MAX_VALUE);
        _searchField.setMaxWidth(Double.MAX_VALUE);
        _searchField.setMinWidth(UIUtils.SP(80));
        _searchField.setLeft(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.MAGNIFY, "18px"));
        _searchField.setPromptText(R.text("connectfrienddlg.emailhint"));
        // Every text change resets the result pane, which hides its message, icon and invite
        // button until the next search.
        _searchField.textProperty()
                .addListener((observable, oldValue, newValue) -> _foundFriendPane.reset());
        // Enter runs the same search as the button and consumes the event. The button's empty-text
        // binding does not apply to this path.
        _searchField.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.ENTER) {
                searchFriend();
                event.consume();
            }
        });

        _searchButton = new Button(R.text("connectfrienddlg.searchbutton"));
        // The binding keeps the button disabled whenever the field's text is empty.
        _searchButton.disableProperty().bind(_searchField.textProperty().isEmpty());
        _searchButton.setOnAction(event -> searchFriend());

        HBox.setHgrow(_searchField, Priority.ALWAYS);
        HBox.setHgrow(_searchButton, Priority.NEVER);
        addNodes(_searchField, _searchButton);
    }

    public void setInitialFocus() {
        _searchField.requestFocus();
    }

    private void searchFriend() {
        // The wait pane is created on the first search and reused by every later one.
        if (_waitPane == null) {
            _waitPane = new WaitPane(UIUtils.SP(32));
        }

        WaitPane.showWaitPaneOver(this, _waitPane, true);

        String email = _searchField.getText();
        AppComponents.getFriendsModuleWebClient()
                .findFriendByEmail(email, 
                    (FoundFriend foundFriend) -> {
                        // A null foundFriend means no matching account, so the result pane shows
                        // the no-match message. The overlay is removed only after the result is
                        // displayed.
                        _foundFriendPane.display(foundFriend);
                        WaitPane.showWaitPaneOver(this, _waitPane, false);
                    },
                    exception -> {
                        // Failures are mapped by exception type: InvitedSelfException means the
                        // user's own email, IllegalArgumentException means an address rejected as
                        // invalid, and anything else is a generic error.
                        if (exception instanceof InvitedSelfException) {
                            _foundFriendPane.showInvitedSelfMessage();
                        } else if (exception instanceof IllegalArgumentException) {
                            _foundFriendPane.showInvalidEmailMessage();
                        } else { // Generic fail, says to the user that can't invite a friend currently
                            _foundFriendPane.showGenericFail();
                        }
                        // Each failure branch removes the overlay once its message is set.
                        WaitPane.showWaitPaneOver(this, _waitPane, false);
                    });
    }
}
