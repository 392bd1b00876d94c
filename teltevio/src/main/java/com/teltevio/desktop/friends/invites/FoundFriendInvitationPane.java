package com.teltevio.desktop.friends.invites;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.friends.FoundFriend;
import com.teltevio.commons.friends.Relationship;
import com.teltevio.commons.friends.RelationshipStatus;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.QButton;
import com.teltevio.desktop.controls.QHBox;
import com.teltevio.desktop.controls.QLabel;
import com.teltevio.desktop.controls.WaitPane;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.GlyphIcons;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.text.Text;

/**
 * Pane that displays the result of a search for an invited friend and potentially proposes the connected
 * user a button to click to send the invitation to said friend
 */
class FoundFriendInvitationPane extends QHBox {
    private final QLabel _label;
    private final QButton _inviteButton;
    /**
     * Created on the first invite click and reused afterwards.
     */
    private WaitPane _waitPane;
    private FoundFriend _foundFriend;

    public FoundFriendInvitationPane() {
        super(UIUtils.DEFAULT_PADDING);
        setPadding(new Insets(UIUtils.DEFAULT_PADDING));
        setMinHeight(64);
        setMaxHeight(Double.MAX_VALUE);
        setAlignment(Pos.CENTER);

        _label = new QLabel();
        _label.addCssClass("connect-friend-msg");
        _label.setWrapText(true);

        _inviteButton = QButton.withLabel("connectfrienddlg.invitebt");
        _inviteButton.setMinWidth(UIUtils.SP(100));
        _inviteButton.addCssClass("accept-button");
        _inviteButton.setOnAction(event -> onInviteClicked(event));

        // Hidden until a search finds a user that can be invited; only the ACCOUNT_FOUND style
        // shows it.
        showInviteButton(false);

        HBox.setHgrow(_label, Priority.ALWAYS);
        HBox.setHgrow(_inviteButton, Priority.NEVER);
        addNodes(_label, _inviteButton);
    }

    /**
     * The button is only visible after display() received a non-null friend with no relationship,
     * so _foundFriend is set whenever this runs.
     */
    private void onInviteClicked(ActionEvent actionEvent) {
        if (_waitPane == null) {
            _waitPane = new WaitPane(UIUtils.SP(32));
        }

        WaitPane.showWaitPaneOver(this, _waitPane, true);

        // Invites the found friend to connect with this user
        AppComponents.getFriendsInvitesManager()
                .inviteFriend(_foundFriend,
                    success -> {
                        // Both callbacks remove the wait pane before showing the outcome; a false
                        // result is reported like an exception.
                        WaitPane.showWaitPaneOver(this, _waitPane, false);

                        if (success) {
                            showInvitationSentMessage(_foundFriend);
                        } else {
                            showGenericFail();
                        }
                    },
                    exception -> {
                        WaitPane.showWaitPaneOver(this, _waitPane, false);
                        showGenericFail();
                    });
    }

    /**
     * Displays the result of a search for an email address. It will potentially display the fact
     * that the provided email is the email of an already connected user, or proposes the user to be invited. It digs
     * into the various possible states of the friendship of this user with the found use (has already asked, is
     * already connected, etc.)
     *
     * @param foundFriend the found friend from the backend. Email address belongs to a
     *                    registered user that's not already connected. If the user has already been invited, an invitation
     *                    has already been sent, etc., foundFriend's friendshipWithUser is set to give the relationship between
     *                    this user and the found user. null if the user has not found the friend with the provided email to invite
     */
    void display(FoundFriend foundFriend) {
        // Kept, even when null, for a later invite click.
        this._foundFriend = foundFriend;

        if (this._foundFriend == null) {
            showNoFoundFriendMessage();
        } else if (this._foundFriend.getFriendshipWithUser() != null) {
            Relationship friendship = this._foundFriend.getFriendshipWithUser();

            // ACCEPTED means already connected; every other status is treated as a pending
            // invitation.
            if (friendship.getStatus() == RelationshipStatus.ACCEPTED) {
                showAlreadyFriendMessage();
            } else { // the user is waiting for an answer for an invitation
                // If the other user has invited the current user
                if (friendship.getIdCook() == foundFriend.getFriendId()) {
                    showInvitationAlreadyReceivedMessage(foundFriend);
                } else { // The other user has not yet invited the current user
                    showInvitationAlreadySendMessage(foundFriend);
                }
            }
        } else {
            // All is good, it's a found friend without already have any interactions/invitations with
            showInvitableFriend();
        }
    }

    /**
     * Empties the label, removes icon and pseudo-classes and hides the invite button; the search
     * field calls this on every text change.
     */
    void reset() {
        _label.setText(null);
        applyMessageStyle(FeedbackMessageStyle.NO_STYLE);
    }

    /**
     * Clears every pseudo-class set on the label, not only those from FeedbackMessageStyle, and
     * logs each to standard output.
     */
    private void clearFeedbackMessagePseudoClasses() {
        for (PseudoClass pc : _label.getPseudoClassStates()) {
            System.out.println("clearing:" + pc.getPseudoClassName());
            _label.pseudoClassStateChanged(pc, false);
        }
    }

    private void applyMessageStyle(FeedbackMessageStyle style) {
        // Cleared first so only the new style's pseudo-class remains; a null icon removes the
        // previous graphic.
        clearFeedbackMessagePseudoClasses();
        showInviteButton(style._showInviteButton);
        _label.setGraphic(style.getIcon());
        if (style._pseudoClass != null) {
            _label.pseudoClassStateChanged(style._pseudoClass, true);
        }
    }

    void showInvitationSentMessage(FoundFriend friend) {
        _label.setText(String.format(R.text("connectfrienddlg.invitesent"), friend.getFriendEmail()));
        applyMessageStyle(FeedbackMessageStyle.CONFIRM_INVITATION_SENT);
    }

    void showGenericFail() {
        _label.setText(R.text("global.error_occurred"));
        applyMessageStyle(FeedbackMessageStyle.WARN);
    }

    void showNoFoundFriendMessage() {
        _label.setText(R.text("connectfrienddlg.nomatch"));
        applyMessageStyle(FeedbackMessageStyle.ACCOUNT_NOT_FOUND);
    }

    // Another user was found that can be invited
    void showInvitableFriend() {
        _label.setText(R.text("connectfrienddlg.found"));
        applyMessageStyle(FeedbackMessageStyle.ACCOUNT_FOUND);
    }

    void showAlreadyFriendMessage() {
        _label.setText(R.text("connectfrienddlg.alreadyfriend"));
        applyMessageStyle(FeedbackMessageStyle.ALREADY_FRIEND);
    }

    // An invitation was already sent to the user and we're waiting for his/her answer
    void showInvitationAlreadySendMessage(FoundFriend foundFriend) {
        // Localized medium date in the default locale; the creation date must carry date fields or
        // format throws.
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
        _label.setText(String.format(R.text("connectfrienddlg.youinvited"),
                formatter.format(foundFriend.getFriendshipWithUser().getCreationDate())));
        applyMessageStyle(FeedbackMessageStyle.INVITATION_PENDING);
    }

    void showInvitationAlreadyReceivedMessage(FoundFriend foundFriend) {
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
        _label.setText(String.format(R.text("connectfrienddlg.invitedyou"),
                formatter.format(foundFriend.getFriendshipWithUser().getCreationDate())));
        applyMessageStyle(FeedbackMessageStyle.INVITATION_PENDING);
    }

    void showInvitedSelfMessage() {
        _label.setText(R.text("connectfrienddlg.invitedself"));
        applyMessageStyle(FeedbackMessageStyle.INVITED_SELF);
    }

    public void showInvalidEmailMessage() {
        _label.setText(R.text("connectfrienddlg.bademail"));
        applyMessageStyle(FeedbackMessageStyle.WARN);
    }

    private void showInviteButton(boolean show) {
        // Unmanaged as well as invisible, so the hidden button takes no layout space and the label
        // gets the full width.
        _inviteButton.setVisible(show);
        _inviteButton.setManaged(show);
    }

    /**
     * Each style pairs a CSS pseudo-class, an icon and whether the invite button is shown; several
     * share the warn pseudo-class.
     */
    private enum FeedbackMessageStyle {
        WARN          ("warn", MaterialDesignIcon.ALERT_CIRCLE, false),
        CONFIRM_INVITATION_SENT ("confirm", MaterialDesignIcon.CHECK, false),
        ACCOUNT_FOUND  ("account-found", MaterialDesignIcon.ACCOUNT_CIRCLE, true),
        ACCOUNT_NOT_FOUND  ("warn", MaterialDesignIcon.ACCOUNT_OFF, false),
        ALREADY_FRIEND ("warn", MaterialDesignIcon.ACCOUNT_ALERT, false),
        INVITED_SELF   ("warn", MaterialDesignIcon.ACCOUNT_ALERT, false),
        INVITATION_PENDING ("warn", MaterialDesignIcon.ALERT_CIRCLE, false),
        NO_STYLE(null, null, false);

        private PseudoClass _pseudoClass;
        private GlyphIcons _icon;
        private boolean _showInviteButton;

        FeedbackMessageStyle(String pseudoClassName, GlyphIcons icon, boolean showInviteButton)
        {
            if (pseudoClassName != null) {
                _pseudoClass = PseudoClass.getPseudoClass(pseudoClassName);
            }

            _icon = icon;
            _showInviteButton = showInviteButton;
        }

        /**
         * A new icon node is built on every call because a JavaFX node can have only one parent;
         * null when the style has no icon.
         */
        public Text getIcon() {
            if (_icon != null) {
                return MaterialDesignIconFactory.get().createIcon(_icon, "48px");
            }
            return null;
        }
    }
}
