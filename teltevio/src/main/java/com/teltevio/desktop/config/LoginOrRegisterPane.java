/*
 * A sign-in and account-creation panel whose StackPane layers a first-step button bar, a login
 * form and a registration form, and shows one at a time by visibility and toFront. The login form
 * has two modes: login, and sending an access code by email. Each submit shows a wait pane and
 * calls the account manager with a callback that reads a BooleanResult. After a successful
 * registration or code resend, the login form is shown with the email filled in and an info
 * message. Failures mark the invalid fields, then show a warning for known exception texts or a
 * generic error.
 */
package com.teltevio.desktop.config;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.MessageBox;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.FormPane;
import com.teltevio.desktop.controls.ValidatorPane;
import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.text.MessageFormat;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;
import javafx.scene.web.WebView;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.HyperlinkLabel;
import org.controlsfx.control.textfield.CustomTextField;

public class LoginOrRegisterPane extends StackPane {

	/**
	 * Visible only at start: both switch methods hide it, and nothing here shows it again.
	 */
	private Pane _firstStepPane;
	private LoginPane _loginPane;
	private RegisterPane _registerPane;

	public LoginOrRegisterPane() {
		_firstStepPane = new HBox(UIUtils.DEFAULT_PADDING);
		// NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the HBox keeps its preferred width instead
		// of stretching, and TOP_CENTER can center it.
		_firstStepPane.setMaxWidth(Double.NEGATIVE_INFINITY);
		Button gotoLoginBt = new Button(R.text("account.btgotologin"));
		Button gotoNewAccountBt = new Button(R.text("account.btgotocreate"));
		gotoNewAccountBt.getStyleClass().add("accept-button");
		_firstStepPane.getChildren().addAll(gotoLoginBt, gotoNewAccountBt);
		StackPane.setAlignment(_firstStepPane, Pos.TOP_CENTER);
		StackPane.setMargin(_firstStepPane, new Insets(UIUtils.DEFAULT_PADDING * 2, 0, 0, 0));
		
		gotoLoginBt.setOnAction(event -> switchToLoginPane());
		gotoNewAccountBt.setOnAction(event -> switchToRegisterPane());

		// Login pane
		_loginPane = new LoginPane();
		
		// Register pane
		_registerPane = new RegisterPane();

		// All three panes are stacked children, so visibility alone decides that only the button
		// bar shows at first.
		_loginPane.setVisible(false);
		_registerPane.setVisible(false);

		// Later children paint on top; the switch methods call toFront so the chosen pane ends up
		// above the others.
		getChildren().addAll(_firstStepPane, _loginPane, _registerPane);
	}

	/**
	 * Always resets the login pane to login mode, so a half-finished send-code mode is not shown
	 * again.
	 */
	private void switchToLoginPane() {
		_firstStepPane.setVisible(false);
		_registerPane.setVisible(false);
		_loginPane.setVisible(true);
		_loginPane.switchToLoginForm();
		_loginPane.toFront();
	}

	private void switchToRegisterPane() {
		_firstStepPane.setVisible(false);
		_registerPane.setVisible(true);
		_loginPane.setVisible(false);
		_registerPane.toFront();
	}

	/**
	 * Shared by a successful registration and a successful code resend: it fills in the email and
	 * focuses the code field so the user can type the code they were sent.
	 */
	private void goToLoginFormAfterAccessCodeSent(String email) {
		switchToLoginPane();
		_loginPane.switchToLoginForm();
		_loginPane._loginEmail.setText(email);
		_loginPane._loginPwd.requestFocus();
		showEmailSentMessage(email);
	}

	private void showEmailSentMessage(String email) {
		MessageBox.info(R.text("account.confirm"),
				MessageFormat.format(R.text("account.codesent"), email));
	}

	/**
	 * applyCss builds the skin so lookup can find its TextFlow; if none is found yet, the text is
	 * left as it is.
	 */
	private void centerHyperLinkLabel(HyperlinkLabel label) {
		label.applyCss();
		TextFlow tf = (TextFlow) label.lookup("TextFlow");
		if (tf != null) {
			tf.setTextAlignment(TextAlignment.CENTER);
		}
	}

	/**
	 * The registration form: an email field, a terms checkbox, a create button, a link to the
	 * login form and a web view of the terms.
	 */
	private class RegisterPane extends FormPane {

		private CustomTextField _registerEmail;
		private ValidatorPane _registerEmailValidator;

		public RegisterPane() {
			setPadding(new Insets(UIUtils.DEFAULT_PADDING, 0.0, 0, 0));
			setAlignment(Pos.TOP_CENTER);
			// The form spacing is reused as the left and right margin of the email validator.
			double formHSpacing = getSpacing();
			_registerEmail = new CustomTextField();
			_registerEmail
					.setLeft(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.EMAIL_OUTLINE, "24px"));
			_registerEmail.setPromptText(R.text("account.emailprompt"));
			// The text field is wrapped by the validator pane, and that pane, not the bare field,
			// is what goes into the form.
			_registerEmailValidator = ValidatorPane.createTextValidator("email", _registerEmail,
					_registerEmail.textProperty(), ValidatorPane.getEmptyTextValidator());
			VBox.setMargin(_registerEmailValidator, new Insets(0, formHSpacing, 0, formHSpacing));

			CheckBox acceptTermsCheckbox = new CheckBox(R.text("account.iaccept"));

			Button createButton = new Button(R.text("account.btcreate"));
			createButton.getStyleClass().add("accept-button");
			// While bound, the button stays disabled until the terms box is ticked; calling
			// setDisable on a bound property throws, so change the binding instead.
			createButton.disableProperty().bind(acceptTermsCheckbox.selectedProperty().not());
			createButton.setOnAction(event -> onRegisterSubmit());

			HyperlinkLabel signinLink = new HyperlinkLabel(R.text("account.alreadysubscribed"));
			// Consumed for the same reason as the forgotten-password link.
			signinLink.setOnAction(event -> { event.consume(); switchToLoginPane(); });
			// Centering waits until the label has a scene, because its TextFlow comes from the
			// skin.
			signinLink.sceneProperty().addListener((ChangeListener<Scene>) (observable, oldValue, newValue) -> {
				if (newValue != null) {
					signinLink.applyCss();
					TextFlow tf = (TextFlow) signinLink.lookup("TextFlow");
					tf.setTextAlignment(TextAlignment.CENTER);
				}
			});

			WebView termsView = new WebView();
			// The terms page starts loading as soon as the pane is built; Vgrow NEVER keeps the
			// web view from taking extra height.
			termsView.getEngine().load(AppConfig.getTermsSynchURL());
			VBox.setVgrow(termsView, Priority.NEVER);
			getChildren().addAll(_registerEmailValidator, acceptTermsCheckbox, createButton, signinLink, termsView);
		}

		/**
		 * Only the exact text "email_already_registered" gets the specific warning; any other
		 * exception text gets the generic error. With no exception, only the invalid fields are
		 * marked.
		 */
		private void onRegisterSubmit() {
			showWaitPane(true);
			// Read before the call and captured, so the callback uses the submitted address even
			// if the field changes meanwhile.
			String email = _registerEmail.getText();
			AppComponents.getAccountManager().register(email, result -> {
				BooleanResult response = (BooleanResult) result;
				showWaitPane(false);
				if (response.getResult()) {
					goToLoginFormAfterAccessCodeSent(email);
				} else {
					showInvalidFields(response.getInvalidFields());
					if (response.hasException()) {
						if (response.getException().equals("email_already_registered")) {
							WarnDialog.warn(R.text("account.invemail"), R.text("account.emailexist"));
						} else {
							ErrorHandler.get().showGenericErrorMessage(new Exception(response.getException()));
						}
					}
				}
			});
		}
	}

	/**
	 * The login form, switched between login mode and send-access-code mode; the "password" field
	 * holds the access code.
	 */
	private class LoginPane extends FormPane {

		private CustomTextField _loginEmail;
		private CustomTextField _loginPwd;
		private HyperlinkLabel _forgottenPwdLink;

		private ValidatorPane _pwdValidator;
		private ValidatorPane _emailValidator;
		private Button _loginButton;

		public LoginPane() {
			double formHSpacing = getSpacing();
			setAlignment(Pos.TOP_CENTER);
			setPadding(new Insets(UIUtils.DEFAULT_PADDING, 0.0, 0, 0));
			// Preferred height, so the form sits at the top of the stack instead of filling it.
			setMaxHeight(Double.NEGATIVE_INFINITY);
			StackPane.setAlignment(this, Pos.TOP_CENTER);

			// Login email
			_loginEmail = new CustomTextField();
			_loginEmail.setLeft(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.EMAIL_OUTLINE, "24px"));
			_emailValidator = ValidatorPane.createTextValidator("email", _loginEmail, _loginEmail.textProperty(),
					ValidatorPane.getEmptyTextValidator());
			VBox.setMargin(_emailValidator, new Insets(0, formHSpacing, 0, formHSpacing));

			// Login pwd
			_loginPwd = new CustomTextField();
			_loginPwd.setLeft(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.LOCK_OUTLINE, "24px"));
			_loginPwd.setPromptText(R.text("account.pwdprompt"));
			_pwdValidator = ValidatorPane.createTextValidator("accessCode", _loginPwd, _loginPwd.textProperty(),
					ValidatorPane.getEmptyTextValidator());
			VBox.setMargin(_pwdValidator, new Insets(0, formHSpacing, 0, formHSpacing));

			// Login button
			_loginButton = new Button();
			_loginButton.getStyleClass().add("accept-button");

			// Forgotten pwd link
			_forgottenPwdLink = new HyperlinkLabel();
			_forgottenPwdLink.sceneProperty().addListener((ChangeListener<Scene>) (observable, oldValue, newValue) -> {
				centerHyperLinkLabel(_forgottenPwdLink);
			});

			// Register link
			HyperlinkLabel registerLink = new HyperlinkLabel(R.text("account.youarenew"));
			registerLink.setOnAction(event -> { event.consume(); switchToRegisterPane(); });
			registerLink.sceneProperty().addListener((ChangeListener<Scene>) (observable, oldValue, newValue) -> {
				centerHyperLinkLabel(registerLink);
			});

			// Runs before the children are added, so the button and link have text and handlers
			// from the start.
			switchToLoginForm();
			getChildren().addAll(_emailValidator, _pwdValidator, _loginButton, _forgottenPwdLink, registerLink);
		}

		/**
		 * Send-code mode keeps the email field and reuses the button and link with new text and
		 * handlers.
		 */
		private void switchToSendPwdForm() {
			_loginEmail.setPromptText(R.text("account.existingemailprompt"));
			_loginButton.setText(R.text("synchconfig.btsendcode"));
			_forgottenPwdLink.setText(R.text("synchconfig.back"));
			_forgottenPwdLink.setOnAction(event -> { event.consume(); switchToLoginForm(); });
			_loginButton.setOnAction(event -> onSendAccessCodeClicked());
			_pwdValidator.setVisible(false);
			// Unmanaged as well as hidden, so the code field leaves no empty gap in the layout.
			_pwdValidator.setManaged(false);
			requestLayout();
		}

		private void switchToLoginForm() {
			_loginEmail.setPromptText(R.text("account.emailprompt"));
			_loginButton.setText(R.text("account.loginbt"));
			_forgottenPwdLink.setText(R.text("account.fortgotpwdlink"));
			// Consumed: the label runs its onAction a second time when the link's event bubbles up to it.
			_forgottenPwdLink.setOnAction(event -> { event.consume(); switchToSendPwdForm(); });
			_loginButton.setOnAction(event -> onLoginClicked());
			_pwdValidator.setVisible(true);
			_pwdValidator.setManaged(true);
			requestLayout();
		}

		/**
		 * On success, this callback only hides the wait pane; failures are handled as in
		 * registration.
		 */
		private void onLoginClicked() {
			showWaitPane(true);
			String email = _loginEmail.getText();
			String accessCode = _loginPwd.getText();

			AppComponents.getAccountManager().authenticate(email, accessCode, 
					result -> {
						BooleanResult response = (BooleanResult) result;
						showWaitPane(false);
						if (!response.getResult()) {
							showInvalidFields(response.getInvalidFields());
							if (response.hasException()) {
								// Matched with contains, so any exception text that names
								// AuthenticationException gets the invalid-credentials warning.
								if (response.getException().contains("AuthenticationException")) {
									WarnDialog.warn(R.text("account.invid"), R.text("account.authfail"));
								} else {
									ErrorHandler.get().showGenericErrorMessage(new Exception(response.getException()));
								}
							}
						}
					});
		}

		private void onSendAccessCodeClicked() {
			String email = _loginEmail.getText();
			// A null, empty or whitespace-only email stops here with a warning, before any wait
			// pane or request.
			if (StringUtils.isBlank(email)) {
				WarnDialog.warn(R.text("account.invemail"), R.text("account.pleasevalidemail"));
			} else {
				showWaitPane(true);
				AppComponents.getAccountManager().resendAccessCode(email, result -> {
					BooleanResult response = (BooleanResult) result;
					showWaitPane(false);
					if (response.getResult()) {
						goToLoginFormAfterAccessCodeSent(email);
					} else {
						showInvalidFields(response.getInvalidFields());
						if (response.hasException()) {
							if (response.getException().contains("AuthenticationException")) {
								WarnDialog.warn(R.text("account.invid"),
										R.text("account.noaccountfound") + email + ".");
							} else {
								ErrorHandler.get().showGenericErrorMessage(new Exception(response.getException()));
							}
						}
					}
				});
			}
		}

	}

}
