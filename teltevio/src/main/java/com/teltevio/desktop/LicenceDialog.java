/*
 * Runs licence registration in a form that takes an email and a key. The key field can be swapped
 * for a button that asks the licence manager to re-send the key by email. Accepting strips
 * whitespace from the key, disables the form and registers on a background thread, then handles
 * the result on the JavaFX thread, closing only on success. The trial-expired flag read at
 * construction decides whether closing quits the whole application. An upgraded key gets its own
 * confirmation dialog.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.InvalidLicenceException;
import com.teltevio.clientcore.services.ILicenceManager;
import com.teltevio.commons.utils.EmailValidator;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.WaitPane;
import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.utils.UIUtils;

import java.text.MessageFormat;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.HyperlinkLabel;

public class LicenceDialog extends StandardDialog {
	/**
	 * Read once when the dialog is built, cleared by the registration thread on success, and
	 * checked in onDialogClosed to decide whether to quit.
	 */
	private boolean _trialExpired;
	private final TextField _tfEmail;
	private final TextField _tfSerial;
	private final WaitPane _waitPane;
	private final GridPane _formPane;
	private Bounds _linkLostKeySize;
	private final Button _btSendKey;
	private final StackPane _wrapLinkLostKey;
	private final Label _lbSerial;

	public LicenceDialog(Window owner) {
		super(owner);
		setTitle(R.text("licencedialog.wintitle"));
		
		_trialExpired = AppComponents.getLicenceManager().isTrialExpired();
		if (_trialExpired) {
			setSubHeader(R.text("licencedialog.trialover"));
		}
		else
			setSubHeader(R.text("licencedialog.thanks")); 
		setBigHeader();
		
		Label text = new Label(R.text("licencedialog.intro"));
		text.setWrapText(true);
		VBox.setVgrow(text, Priority.ALWAYS);

		_waitPane = new WaitPane(32);

		_btSendKey = new Button(R.text("licencedialog.sendkey"));
		_btSendKey.setOnAction(event -> onSendKeyClicked(event));
		GridPane.setHalignment(_btSendKey, HPos.CENTER);

		_formPane = new GridPane();
		_formPane.setHgap(UIUtils.DEFAULT_PADDING);
		_formPane.setVgap(UIUtils.DEFAULT_PADDING);
		double gridPadding = UIUtils.DEFAULT_PADDING;
		VBox.setMargin(_formPane, new Insets(gridPadding * 2, gridPadding * 4, gridPadding, gridPadding * 4));

		Label lbEmail = new Label(R.text("licencedialog.lbemail"));
		_lbSerial = new Label(R.text("licencedialog.lbkey"));
		_tfEmail = new TextField();
		_tfSerial = new TextField();
		_tfEmail.setMaxWidth(Double.MAX_VALUE);
		_tfSerial.setMaxWidth(Double.MAX_VALUE);
		GridPane.setHgrow(_tfEmail, Priority.ALWAYS);
		GridPane.setHgrow(_tfSerial, Priority.ALWAYS);

		Hyperlink linkLostKey = new Hyperlink(R.text("licencedialog.lostkey"));

		// Pins the link to the wrapper's right edge at its preferred size. With the wrapper 300
		// wide and the link 90, the link sits at x = 210, y = 0.
		_wrapLinkLostKey = new StackPane(linkLostKey) {
			@Override
			protected void layoutChildren() {
				double w = linkLostKey.getPrefWidth();
				double h = linkLostKey.getPrefHeight();
				double x = getWidth() - w;
				linkLostKey.resizeRelocate(x, 0, w, h);
			}
		};
		// Deferred with runLater, so the link's computed preferred size is measured after
		// construction. The size is then frozen and copied to the wrapper's height. The link is
		// made unmanaged, so its size no longer feeds into the wrapper's own layout.
		Platform.runLater(() -> {
			linkLostKey.setPrefWidth(linkLostKey.prefWidth(-1));
			linkLostKey.setPrefHeight(linkLostKey.prefHeight(-1));
			_wrapLinkLostKey.setPrefHeight(linkLostKey.getPrefHeight());
			linkLostKey.setManaged(false);
		});

		// linkLostKey a la meme dimension que son wrapper: même si on le retaille,
		// il ne dépassera jamais de la zone du wrapper
		GridPane.setHgrow(_wrapLinkLostKey, Priority.NEVER);
		GridPane.setValignment(_wrapLinkLostKey, VPos.TOP);
		GridPane.setHalignment(_wrapLinkLostKey, HPos.RIGHT);
		_wrapLinkLostKey.setTranslateY(-8); // remonter au niveau de la textbox

		_formPane.add(lbEmail, 0, 0);
		_formPane.add(_lbSerial, 0, 1);
		_formPane.add(_tfEmail, 1, 0);
		_formPane.add(_tfSerial, 1, 1);
		// Row 2 spans both columns, so the right-aligned wrapper ends at the right edge of the
		// text field column.
		_formPane.add(_wrapLinkLostKey, 0, 2, 2, 1);

		HyperlinkLabel noKeyLabel = new HyperlinkLabel(R.text("licencedialog.ifnokey"));

		HyperlinkLabel helpLabel = new HyperlinkLabel(R.text("licencedialog.help"));
		VBox.setMargin(helpLabel, new Insets(UIUtils.DEFAULT_PADDING * 2, 0, 0, 0));

		VBox layout = new VBox(text, _formPane, noKeyLabel, helpLabel);
		layout.setFillWidth(true);
		layout.setPrefWidth(480);
		setContent(layout);

		setOkButtonText(R.text("licencedialog.save"));

		noKeyLabel.setOnAction(event -> onGoToBuyPageClicked(event));
		helpLabel.setOnAction(event -> onGotoHelpPageClicked(event));
		linkLostKey.setOnAction(event -> toggleSendKeyByEmailButton(true));
	}

	/**
	 * Swaps grid cell (1, 1) between the key field and the send-key button, and hides the link and
	 * key label while the button shows. Removing before adding keeps the cell from holding both
	 * controls. Focus moves to the field the user needs next.
	 */
	private void toggleSendKeyByEmailButton(boolean showSendKeyButton) {
		// lost key link VS lost key button
		_wrapLinkLostKey.setVisible(!showSendKeyButton);
		_lbSerial.setVisible(!showSendKeyButton);

		if (showSendKeyButton) {
			_formPane.getChildren().remove(_tfSerial);
			_formPane.add(_btSendKey, 1, 1); // TODO: valeur en dur
			_tfEmail.requestFocus();
		} else {
			_formPane.getChildren().remove(_btSendKey);
			_formPane.add(_tfSerial, 1, 1); // TODO: valeur en dur
			_tfSerial.requestFocus();
		}
	}

	/**
	 * An invalid email is rejected before any request is made. Both callbacks, sent and failed,
	 * hide the wait pane and restore the key field before reporting, so the form returns to key
	 * entry either way.
	 */
	private void onSendKeyClicked(ActionEvent actionEvent) {
		String email = _tfEmail.getText();
		if (!EmailValidator.validateEmail(email)) {
			WarnDialog.warn(R.text("licencemanager.invemail2"));
			return;
		}

		WaitPane.showWaitPaneOver(_formPane, _waitPane, true);
		AppComponents.getLicenceManager().resendKey(_tfEmail.getText(), (sent) -> {
			WaitPane.showWaitPaneOver(_formPane, _waitPane, false);
			toggleSendKeyByEmailButton(false);
			if (sent)
				MessageBox.info(R.text("global.confirmation"),
						MessageFormat.format(R.text("licencedialog.keysent"), email));
			else
				WarnDialog.warn(R.text("licencedialog.nokeyforemail"));
		}, () -> {
			WaitPane.showWaitPaneOver(_formPane, _waitPane, false);
			toggleSendKeyByEmailButton(false);
			ErrorHandler.get().showGenericErrorMessage(null);
		});
	}

	/**
	 * Whitespace is stripped from the key, so "AB CD\nEF" becomes "ABCDEF". The form is disabled
	 * and registration runs on a new thread. super.acceptDialog is not called here, so the dialog
	 * stays open until handleRegistrationResult sees success.
	 */
	@Override
	// TODO: validateinput, showErrore pour tout afficher
	public void acceptDialog() {
		String email = _tfEmail.getText();
		String tempKey = _tfSerial.getText();
		tempKey = StringUtils.remove(tempKey, ' ');
		tempKey = StringUtils.remove(tempKey, '\r');
		tempKey = StringUtils.remove(tempKey, '\n');
		tempKey = StringUtils.remove(tempKey, '\t');
		String key = tempKey;

		_btOk.setDisable(true);
		_tfEmail.setDisable(true);
		_tfSerial.setDisable(true);
		WaitPane.showWaitPaneOver(_formPane, _waitPane, true);

		new Thread(new Runnable() {
			// Carries the outcome over to the JavaFX thread. At most one exception field is set,
			// and registrationSuccess is set only when registerSoftware returns normally.
			InvalidLicenceException regException;
			Exception unknownException;
			ILicenceManager.RegistrationSuccess registrationSuccess;

			@Override
			public void run() {
				try {
					this.registrationSuccess = AppComponents.getLicenceManager().registerSoftware(email, key);
					// Cleared so that closing after a successful registration does not quit the
					// application.
					_trialExpired = false;
				} catch (InvalidLicenceException e) {
					regException = e;
				} catch (Exception e) {
					unknownException = e;
				}

				// Handling the result touches controls, so it is posted to the JavaFX thread.
				Platform.runLater(() -> handleRegistrationResult(registrationSuccess, regException, unknownException));

			}
		}).start();
	}

	/**
	 * Any close while the trial is expired and no registration has succeeded, such as cancel,
	 * quits the application.
	 */
	@Override
	public void onDialogClosed() {
		if (_trialExpired)
			MainApp.get().quitApplication();
	}

	private void handleRegistrationResult(ILicenceManager.RegistrationSuccess registrationSuccess,
			InvalidLicenceException regException, Exception unknownException) {
		// Form updates apply only while the dialog is still open. If it was closed meanwhile, only
		// the error reporting below runs. On success, the confirmation is shown before
		// super.acceptDialog closes this dialog. On failure, the inputs are re-enabled for another
		// try.
		if (isShowing()) {
			WaitPane.showWaitPaneOver(_formPane, _waitPane, false);
			if (registrationSuccess != null) {
				if (registrationSuccess._keyWasUpgraded)
					new UpgradeConfirmedDialog().openDialog();
				else
					MessageBox.info(R.text("licencedialog.success"), R.text("licencedialog.regsuccess"));
				super.acceptDialog();
				return;
			} else {
				_btOk.setDisable(false);
				_tfEmail.setDisable(false);
				_tfSerial.setDisable(false);
			}
		}

		if (regException != null)
			MessageBox.warning(regException.getErrorTitle(), regException.getErrorExplain());
		else if (unknownException != null)
			ErrorHandler.get().showErrorMessage(R.text("licencedialog.regerror"), unknownException);
	}

	/**
	 * Opens the purchase page in the system browser. Any launch failure is shown as a generic
	 * error instead of being thrown.
	 */
	private void onGoToBuyPageClicked(ActionEvent event) {
		event.consume();
		String url = AppConfig.getBuyPageURL();
		try {
			AppComponents.getPlatformServices().launchExternalBrowser(url);
		} 
		catch (Exception e) {
			ErrorHandler.get().showGenericErrorMessage(e);	
		}
	}

	/**
	 * Same as the buy link, but for the support page.
	 */
	private void onGotoHelpPageClicked(ActionEvent event) {
		event.consume();
		String url = AppConfig.getSupportPageURL();
		try {
			AppComponents.getPlatformServices().launchExternalBrowser(url);
		} 
		catch (Exception e) {
			ErrorHandler.get().showGenericErrorMessage(e);	
		}
	}

	@Override
	public void onDialogShown() {
	}
	
	/**
	 * Shown after registration when the key was upgraded. The OK button is hidden and cancel is
	 * relabelled close. The buy link closes this dialog before opening the purchase page.
	 */
	private static class UpgradeConfirmedDialog extends StandardDialog {
	    public UpgradeConfirmedDialog() {
	        super(JfxAppComponents.getMainWindow().getWindow());
	        
	        setMainHeader(R.text("licencedialog.success"));
	        Label message1 = new Label(R.text("licencedialog.regsuccess"));
	        Label message2 = new Label(R.text("licencedialog.upgraded"));
	        message1.getStyleClass().addAll("bold");
	        
	        message2.setWrapText(true);
	        VBox.setMargin(message2, new Insets(0, 0, UIUtils.DEFAULT_PADDING, 0));
	        
	        HyperlinkLabel linkBuyAnyway = new HyperlinkLabel(R.text("licencedialog.optionbuy"));
	        linkBuyAnyway.setOnAction(event -> {
	            event.consume();
	            close();
	            try {
	                AppComponents.getPlatformServices().launchExternalBrowser(AppConfig.getBuyPageURL());

	            } catch (Exception e) {
	                ErrorHandler.get().showGenericErrorMessage(e);
	            }
	        });
	        
	        VBox layout = new VBox(UIUtils.DEFAULT_PADDING);
	        layout.getChildren().addAll(message1, message2, linkBuyAnyway);
	        layout.setPrefWidth(620);
	        layout.setPadding(new Insets(
	                UIUtils.DEFAULT_PADDING, 0, UIUtils.DEFAULT_PADDING, 0
	                ));
	        
	        
	        setContent(layout);
	        _btOk.setVisible(false);
	        setCancelButtonText(R.text("global.close"));
	    }
	}
}
