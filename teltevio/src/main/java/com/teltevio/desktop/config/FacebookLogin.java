/*
 * Opens a modal WebView on the Facebook OAuth popup dialog and asks for a token response. A random
 * state string is appended to the request and kept in a field. A listener on the page location
 * watches each navigation. When a URL starts with the login-success address, the window is hidden
 * and the response's cancel flag and state are checked against the stored string.
 */
package com.teltevio.desktop.config;

import java.security.SecureRandom;

import javafx.scene.Scene;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class FacebookLogin {

	private final String fbUrlAuth =
		"https://www.facebook.com/dialog/oauth?display=popup&response_type=token&scope=public_profile,user_friends,email";
	private final String fbRedirectResult = "https://www.facebook.com/connect/login_success.html";
	private final String fbUrlRedirect = "";
	private final String fcClientId = "YOUR_FACEBOOK_APP_ID";

	private Stage _loginWindow;
	private String _randomString;

	public void startFacebookLogin() {
		_loginWindow = new Stage(StageStyle.DECORATED);
		_loginWindow.initModality(Modality.WINDOW_MODAL);

		// OAuth state token, drawn from a secure source
		_randomString = RandomStringUtils.random(8, 0, 0, true, false, null, new SecureRandom());

		// The state sent here is what handleLoginResult later compares against the response.
		String urlAuth = fbUrlAuth + "&redirect_uri=" + fbRedirectResult + "&client_id=" + fcClientId + "&state="
			+ _randomString;
		WebView webview = new WebView();
		webview.setPrefWidth(420);
		webview.setPrefHeight(479);
		webview.getEngine().load(urlAuth);
		// The listener fires on every location change, including pages inside the Facebook login
		// flow; onRedirect filters for the success URL.
		webview.getEngine().locationProperty().addListener((observable, oldValue, newUrl) -> onRedirect(newUrl));

		Scene scene = new Scene(webview);
		_loginWindow.setScene(scene);
		_loginWindow.sizeToScene();
		_loginWindow.show();
	}

	private void onRedirect(String strUrl) {
		if (StringUtils.startsWith(strUrl, fbRedirectResult)) {
			handleLoginResult(strUrl);
		}
	}

	private void handleLoginResult(String strUrl) {
		// The window is hidden first, so it closes whether the user cancelled or the state check
		// fails.
		_loginWindow.hide();

		LoginResponse loginResponse = new LoginResponse(strUrl);

		// user canceled auth
		if (loginResponse.userCancelled()) {
			return;
		}

		// verify the state is correct
		if (!StringUtils.equals(_randomString, loginResponse.state)) {
			return;
		}

	}

}
