/*
 * Builds the friends side panel as a vertical box: a top strip holds the connect-with-friend
 * button, and a FriendsTreeView below it takes the rest of the height. Each click on the button
 * opens a new ConnectWithFriendDialog. Getters expose the button and the tree view so outside code
 * can work with them.
 */
package com.teltevio.desktop.friends;

import com.teltevio.desktop.controls.QButton;
import com.teltevio.desktop.controls.QStackPane;
import com.teltevio.desktop.controls.QVBox;
import com.teltevio.desktop.friends.invites.ConnectWithFriendDialog;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.layout.Priority;

public class FriendsExplorator extends QVBox {
    private QButton _connectWithFriendButton;
    private FriendsTreeView _friendsFilterView;

    public FriendsExplorator() {
        // Adds the recipeExplorator style class alongside its own, so this panel picks up the same
        // stylesheet rules as that explorer.
        addCssClass("recipeExplorator", "friendsExplorator");
        this.setFillWidth(true);
        _connectWithFriendButton = QButton.withLabel("friendsrcpexp.invitebt");
        _connectWithFriendButton.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ACCOUNT_PLUS, "18px"));
        _connectWithFriendButton.setOnAction(this::onConnectWithFriendClicked);
        QStackPane newButtonPane = new QStackPane();
        newButtonPane.addCssClass("topPane");
        newButtonPane.setPadding(new Insets(UIUtils.SP(7)));
        newButtonPane.addNode(_connectWithFriendButton);
        _friendsFilterView = new FriendsTreeView();
        _friendsFilterView.setMaxHeight(Double.MAX_VALUE);
        // The button strip never grows, while the tree view always does and has no height cap, so
        // all extra vertical space goes to the tree.
        setVgrow(newButtonPane, Priority.NEVER);
        setVgrow(_friendsFilterView, Priority.ALWAYS);
        addNodes(newButtonPane, _friendsFilterView);
    }

    public Button getConnectWithFriendButton() {
        return _connectWithFriendButton;
    }

    private void onConnectWithFriendClicked(ActionEvent e) {
        ConnectWithFriendDialog dlg = new ConnectWithFriendDialog();
        dlg.openDialog();
    }

    public FriendsTreeView getFriendsFilterView() {
        return _friendsFilterView;
    }
}
