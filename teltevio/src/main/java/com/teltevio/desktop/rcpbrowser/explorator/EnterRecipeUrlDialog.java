/*
 * Asks the user for a recipe web address and fills the field automatically with any URL copied to
 * the clipboard while the dialog is open. The constructor swaps the global clipboard listener for
 * one that writes into the field, and onDialogClosed puts the previous listener back. acceptDialog
 * checks the text with the java.net.URL constructor and keeps the dialog open with a warning when
 * it is malformed. getUrl returns the text with one trailing '#' removed.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.desktop.ClipboardMonitor;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.utils.UIUtils;

import java.net.MalformedURLException;
import java.net.URL;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * Dialog presented to the user to analyse an URL.
 */
public class EnterRecipeUrlDialog extends StandardDialog
{
	private final TextField _urlField;
	/**
	 * Listener that was active before this dialog opened; it is kept so that onDialogClosed can
	 * restore it.
	 */
	private ClipboardMonitor.IClipboardUrlListener _preserveListener;

	public EnterRecipeUrlDialog(Window owner) {
		super(owner, "contentPanePadded");

		setMainHeader(R.text("enterRecipeUrlDialog.header"));
		setWidth(UIUtils.SP(585));

		Label label = new Label(R.text("enterRecipeUrlDialog.explain"));
		
		_urlField = new TextField();
		_urlField.setPromptText(R.text("enterRecipeUrlDialog.exurl"));

		// New view:
		VBox form = new VBox(4);
		form.setFillWidth(true);
		form.getChildren().addAll(label, _urlField);
		setContent(form);
		
		setOkButtonText(R.text("global.continue"));
		setCancelButtonText(R.text("global.cancel"));
		
		// override clipboard listener while active to grab copied web links.
		_preserveListener = ClipboardMonitor.getListener();
		// Each copied URL replaces whatever the user has typed in the field.
		ClipboardMonitor.setListener((url) -> {
			_urlField.setText(url);
		});
		
	}
	
	@Override
	public void onDialogClosed()
	{
		// restore clipboard listener
		ClipboardMonitor.setListener(_preserveListener);
		// The listener is restored before the parent's close handling runs.
		super.onDialogClosed();
	}
	
    @Override
    public void acceptDialog()
    {
		boolean isValid = true;
		try {
			String url = _urlField.getText();
			// The URL constructor throws MalformedURLException for text with no scheme, such as
			// "recipes/page", and for an unknown protocol, so only the syntax is checked and
			// nothing is fetched.
			new URL(url);
		}
		catch(MalformedURLException e) {
			isValid = false;
		}
		
		if (!isValid) {
			// On invalid input the dialog is not accepted, so the user can correct the address.
			WarnDialog.create().withMessage(R.text("enterRecipeUrlDialog.errinvaddress")).show();
		}
		else {
			super.acceptDialog();
		}
    }

	@Override
	public void onDialogShown() {
		_urlField.requestFocus();
	}

	public String getUrl()
	{
		String urlText = _urlField.getText();
		// URL can end with a # (lien ancres). Remove it.
		if(urlText.endsWith("#")) {
			// Only one '#' is removed: "page##" becomes "page#".
			urlText = urlText.substring(0, urlText.length()-1);
		}
		return urlText;
	}
}
