/*
 * Shows the signed-in sync account: its stored email, buttons to resend an access code and to log
 * out, and an editable public name. The public-name label and text field share a StackPane, and
 * the field's visible property decides which of them shows. It also decides whether the cancel
 * button shows and what the edit button says, so one button switches between editing and saving.
 * Server calls go through the account manager with success and error callbacks, and the root
 * pane's wait overlay covers pending saves and resends. The constructor ends by requesting account
 * info to fill in the name.
 */
package com.teltevio.desktop.config;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.synch.IAccountManager;
import com.teltevio.commons.items.AccountCredentials;
import com.teltevio.commons.items.AccountInfo;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.MessageBox;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.ConfirmDialog;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.WaitPane;
import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.utils.UIUtils;

import java.text.MessageFormat;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

public class ConfigExistingAccountPane {

	/**
	 * A VBox with a wait overlay that showWaitPane turns on and off while requests are pending.
	 */
	private WaitPane.VBoxWithWaitFeedback _rootPane = new WaitPane.VBoxWithWaitFeedback(UIUtils.DEFAULT_PADDING);
	private final Label _lbPublicName;
	private final TextField _tfEditPublicName;


	ConfigExistingAccountPane() {
		_rootPane.setFillWidth(true);

		// Header
		Label header = new Label(R.text("synchconfig.myaccount"));
		header.getStyleClass().add("subheader");

		// Compte courant
		AccountCredentials credentials = AppConfig.getConfigValues().synchCredentials;

		// Read once at construction, so synchCredentials must be set by then, and the label does
		// not follow later credential changes.
		Label currentAccount = new Label(credentials.getEmail());
		Button btSignout = new Button(R.text("account.logout"));
		Button btSendCode = new Button(R.text("account.btresend"));
		btSignout.setOnAction(event -> logout());

		// On peut demander de nouveau à recevoir un code.
		btSendCode.setOnAction(event -> {
			onEmailAccessCodeClicked();
		});

		HBox accountButtonRow = new HBox(UIUtils.DEFAULT_PADDING, btSendCode, btSignout);

		// public name
		_tfEditPublicName = new TextField();
		_tfEditPublicName.setMaxWidth(Double.MAX_VALUE);
		_tfEditPublicName.setVisible(false);

		Label publicNameHeader = createSectionHeader(R.text("synchconfig.myusername"), true);
		Label publicNameDetail = new Label(R.text("synchconfig.usernamedetail"));
		publicNameDetail.setWrapText(true);
		publicNameDetail.getStyleClass().add("pale-text");

		_lbPublicName = new Label();
		// Bound to the inverse of the field's visibility, so exactly one of the label and the text
		// field shows.
		_lbPublicName.visibleProperty().bind(_tfEditPublicName.visibleProperty().not());

		// Button "Modifier le nom d'utilisateur"
		Button btChangeName = new Button(R.text("account.btmodifyname"));
		// First click opens the field for editing; the second click, with the button now reading
		// save, submits the field's text.
		btChangeName.setOnAction(event -> {
			if(_tfEditPublicName.isVisible()) {
				savePublicName(_tfEditPublicName.getText());
			}
			else _tfEditPublicName.setVisible(true);
		});

		Button btCancelChangeName = new Button(R.text("global.cancel"));
		btCancelChangeName.visibleProperty().bind(_tfEditPublicName.visibleProperty());
		// Cancel only hides the field; the typed text is kept for the next edit.
		btCancelChangeName.setOnAction(event -> _tfEditPublicName.setVisible(false));

		_tfEditPublicName.visibleProperty().addListener((observable, oldValue, visible) -> {
			if(visible)
				btChangeName.setText(R.text("global.save"));
			else
				btChangeName.setText(R.text("account.btmodifyname"));
		});

		StackPane publicNamePane = new StackPane(_tfEditPublicName, _lbPublicName);
		publicNamePane.setAlignment(Pos.CENTER_LEFT);

		HBox changeNameButtonsRow = new HBox(UIUtils.DEFAULT_PADDING, btChangeName, btCancelChangeName);

		_rootPane.getChildren().addAll(header, currentAccount, accountButtonRow, publicNameHeader, publicNamePane, changeNameButtonsRow, publicNameDetail);

		loadAccountInfo();
	}


	private void savePublicName(String publicName) {
		// The name is trimmed before the length check. For example, "  abc  " becomes "abc" with
		// length 3, so only a warning is shown and no request is sent.
		publicName = publicName.trim();

		if(publicName.length() < 6) {
			WarnDialog.warn(R.text("account.warnnameshort"));
			return;
		}

		_rootPane.showWaitPane(true);
		IAccountManager client = AppComponents.getAccountManager();

		// The reassigned parameter can't be used in the lambda, so an effectively final copy is
		// captured.
		String text = publicName;
		// On success the label takes the new name and editing ends; on error the field stays open
		// with the typed text.
		client.savePublicName(text, () -> {
			_rootPane.showWaitPane(false);
			_lbPublicName.setText(text);
			_tfEditPublicName.setVisible(false);
		}, error -> {
			_rootPane.showWaitPane(false);
			ErrorHandler.get().showGenericErrorMessage(error);
		});
	}

	private Label createSectionHeader(String text, boolean withTopSpacing) {
		Label header = new Label(text);
		header.getStyleClass().add("subheader");

		if(withTopSpacing)
			VBox.setMargin(header, new Insets(UIUtils.DEFAULT_PADDING * 2, 0, 0, 0));

		return header;
	}

	private void logout() {
		// The pane must be in a shown window to own the confirmation dialog.
		ConfirmDialog dlg = ConfirmDialog.createForStyledMessage(getRootPane().getScene().getWindow());
		dlg.appendStyledMessage(R.text("account.logoutconfirm") + "\n\n", "bold");
		dlg.appendStyledMessage(R.text("account.logoutconfirm2"), (String) null);

		if(dlg.openDialog() == StandardDialog.DialogResult.OK) {
			// Credentials are removed only after OK; this pane itself is not updated here.
			AppComponents.getAccountManager().removeCredentials();
		}
	}

	private void onEmailAccessCodeClicked() {
		_rootPane.showWaitPane(true);
		// The email is read from the config at click time, not from the label built in the
		// constructor.
		String email = AppConfig.getConfigValues().synchCredentials.getEmail();

		AppComponents.getAccountManager().resendAccessCode(email, response -> {
			_rootPane.showWaitPane(false);

			// The response is cast to BooleanResult. A failure whose exception text contains
			// "AuthenticationException" gives the invalid-id warning; any other failure gives a
			// generic error.
			BooleanResult result = (BooleanResult)response;

			if(!result.hasException()) {
				MessageBox.info(R.text("account.confirm"), MessageFormat.format(R.text("account.codesent"), email));
			}
			else {
				if(result.getException().contains("AuthenticationException")) {
					WarnDialog.warn(R.text("account.invid"), R.text("account.authfail"));
				}
				else ErrorHandler.get().showGenericErrorMessage(new Exception(result.getException()));
			}

		});
	}

	void loadAccountInfo() {
		// Nothing is requested while not logged in, and the public-name label then stays empty.
		if(AppComponents.getAppServerSession().isLogguedIn()) {
			IAccountManager client = AppComponents.getAccountManager();

			client.getAccountInfo(accountInfoResult -> {
				AccountInfo accountInfo = (AccountInfo)accountInfoResult;
				// An empty public name is shown as the error placeholder; the text field is
				// prefilled only when a name exists.
				if(StringUtils.isNotEmpty(accountInfo.getPublicName())) {
					_lbPublicName.setText(accountInfo.getPublicName());
					_tfEditPublicName.setText(accountInfo.getPublicName());
				}
				else _lbPublicName.setText("(" + R.text("global.error") + ")");
			}, error -> {
				// The error is cast to Exception for logging, and the label shows the same error
				// placeholder.
				Logger.error((Exception)error);
				_lbPublicName.setText("(" + R.text("global.error") + ")");
			});
		}
	}

	public VBox getRootPane() {
		return _rootPane;
	}

}
