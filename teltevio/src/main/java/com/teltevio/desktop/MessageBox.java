package com.teltevio.desktop;

import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.utils.StyleUtils;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

/**
 * Display message boxes.
 */
public class MessageBox {

	/**
	 * Display a message box indicating a critical error.
	 * @param title Message box title
	 * @param message Text of the message
	 */
	public static void critical(String title, String message) {
		Node icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ALERT_CIRCLE, "48px");
		showMessageBox(Alert.AlertType.ERROR, icon, title, message);
	}

	/**
	 * Display a message box indicating a warning from the application.
	 * @param title Message box title
	 * @param message Text of the message
	 */
	public static void warning(String title, String message) {
		// Warnings go through WarnDialog instead of an Alert.
		WarnDialog.warn(title, message);
	}

	/**
	 * Display a message box indicating some information.
	 * @param title Message box title
	 * @param message Text of the message
	 */
	public static void info(String title, String message) {
		Node icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ALERT_CIRCLE, "48px");
		showMessageBox(Alert.AlertType.INFORMATION, icon, title, message);
	}

	// ----------------------------------------------------------------------
	// PRIVATE
	// ----------------------------------------------------------------------

	private static void showMessageBox(Alert.AlertType type, Node icon, String title, String message) {
		Alert alert = new Alert(type);
		// The dialog's scene is styled so the alert matches the application look.
		StyleUtils.styleScene(alert.getDialogPane().getScene());
		UIUtils.keepShownBounds((Stage) alert.getDialogPane().getScene().getWindow());
		alert.setGraphic(icon);
		// A null header text removes the header area, leaving only the graphic and the message.
		alert.setHeaderText(null);
		alert.setTitle(title);
		alert.setContentText(message);
		// This blocks until the user closes the box.
		alert.showAndWait();
	}

	private static void showMessageBox(Alert.AlertType type, Node icon, String title, TextFlow message) {
		Alert alert = new Alert(type);
		StyleUtils.styleScene(alert.getDialogPane().getScene());
		UIUtils.keepShownBounds((Stage) alert.getDialogPane().getScene().getWindow());
		alert.setGraphic(icon);
		alert.setHeaderText(null);
		// The TextFlow becomes the dialog content, replacing the plain content text area.
		alert.getDialogPane().setContent(message);
		alert.showAndWait();
	}


}
