/*
 * Builds a white, shadowed card that places a welcome text parsed from markup beside a
 * login-or-register pane.
 */
package com.teltevio.desktop.friends;

import com.teltevio.desktop.R;
import com.teltevio.desktop.config.LoginOrRegisterPane;
import com.teltevio.desktop.utils.MarkupToTextFlow;
import com.teltevio.desktop.utils.UIUtils;

import javafx.geometry.Insets;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public class WelcomeAnonymousPane extends HBox {

    public WelcomeAnonymousPane() {
        // Spacing between the two children is twice the default padding, and each child prefers
        // SP(400), half of the SP(800) maximum width set next.
        super(UIUtils.DEFAULT_PADDING * 2.0);
        setMaxWidth(UIUtils.SP(800.0));
        setBackground(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));
        getStyleClass().add("materialPaneShadow");
        // With fill height off, children keep their preferred height instead of stretching to the
        // row's height.
        setFillHeight(false);
        setPadding(new Insets(UIUtils.DEFAULT_PADDING * 3, UIUtils.DEFAULT_PADDING * 3, UIUtils.DEFAULT_PADDING * 3, UIUtils.DEFAULT_PADDING * 3));
        Region welcomeText = MarkupToTextFlow.parse(R.text("friends.welcome"));
        welcomeText.setPrefWidth(UIUtils.SP(400.0));
        LoginOrRegisterPane loginOrRegisterPane = new LoginOrRegisterPane();
        loginOrRegisterPane.setPrefWidth(UIUtils.SP(400.0));
        loginOrRegisterPane.getStyleClass().add("optionPane");
        getChildren().addAll(welcomeText, loginOrRegisterPane);
    }

}
