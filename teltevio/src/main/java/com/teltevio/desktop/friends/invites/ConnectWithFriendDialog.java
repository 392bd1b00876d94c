/*
 * Builds a dialog that only closes, in which the user searches for another user by email and sees
 * the result below the search row. The search pane is given the result pane so it can reset and
 * fill it. The result pane takes the spare height, and the search field gets focus once the dialog
 * is shown.
 */
package com.teltevio.desktop.friends.invites;

import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.QVBox;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.utils.UIUtils;

import javafx.geometry.Insets;
import javafx.scene.layout.Priority;

public class ConnectWithFriendDialog extends StandardDialog {

    private final InviteFriendByEmailPane _emailSearchPane;
    private final FoundFriendInvitationPane _foundFriendPane;

    public ConnectWithFriendDialog() {
        super(JfxAppComponents.getMainWindow().getWindow());

        // Header
        setWidth(630);
        setMainHeader(R.text("connectfrienddlg.title"));
        setSubHeader(R.text("connectfrienddlg.subtitle"));
        _subHeader.setPadding(new Insets(0, 0, 0, UIUtils.DEFAULT_PADDING));
        setCancelButtonText(R.text("global.close"));

        // Main content
        _foundFriendPane = new FoundFriendInvitationPane();
        // The result pane must exist first because the search pane keeps it and writes every
        // search outcome into it.
        _emailSearchPane = new InviteFriendByEmailPane(_foundFriendPane);

        QVBox content = new QVBox(0);
        QVBox.setVgrow(_foundFriendPane, Priority.ALWAYS);
        content.addNodes(_emailSearchPane, _foundFriendPane);
        setContent(content);
    }

    @Override
    protected boolean hasAcceptButton() {
        return false;
    }

    @Override
    public void onDialogShown() {
        _emailSearchPane.setInitialFocus();
    }
}
