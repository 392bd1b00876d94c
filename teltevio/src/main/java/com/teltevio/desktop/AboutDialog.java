package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.desktop.controls.StandardDialog;

import java.text.MessageFormat;
import java.util.Calendar;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import org.controlsfx.control.HyperlinkLabel;

public class AboutDialog extends StandardDialog {

	public AboutDialog(Window owner) {
		super(owner);
		
		setTitle(R.text("cfg.about"));
		
		int year = Calendar.getInstance().get(Calendar.YEAR);

		VBox layout = new VBox(16.0);
		layout.setPadding(new Insets(16.0));
		setContent(layout);
		
		String msg = AppComponents.getLicenceManager().getLicenceStatusMsg();
		Label version = new Label(msg);
		// Wrapping lets a long licence message break across lines.
		version.setWrapText(true);
		version.getStyleClass().add("bold");
		layout.getChildren().add(version);
		layout.getChildren().add(new Label(MessageFormat.format(R.text("cfg.copyright2"),year)));
		final HyperlinkLabel help = new HyperlinkLabel(R.text("cfg.forsupport"));
		layout.getChildren().add(help);
		help.setOnAction(event -> {
		   // Consuming the event keeps the hyperlink click from propagating further.
		   event.consume();
		   String url = AppConfig.getSupportPageURL();
		   // A browser launch failure is shown to the user instead of escaping the hyperlink
		   // handler.
		   try {
			   AppComponents.getPlatformServices().launchExternalBrowser(url);
		   } catch (Exception e) {
			   ErrorHandler.get().showGenericErrorMessage(e);
		   }
		});
		// Only one button is left: OK is hidden and Cancel becomes Close.
		_btOk.setVisible(false);
		_btCancel.setText(R.text("global.close"));

	}

	/**
	 * Nothing needs to happen once the dialog is shown, so the hook is left empty.
	 */
	@Override
	public void onDialogShown() {
	}
}
