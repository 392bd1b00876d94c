/*
 * A TextFormatter that caps how much text an insertion may add and strips characters matching an
 * optional pattern from the inserted text. Only changes that add text are filtered; pure deletions
 * pass through unchanged.
 */
package com.teltevio.desktop.controls;

import java.util.regex.Pattern;

import javafx.scene.control.TextFormatter;

public class TextFieldValidator extends TextFormatter<String> {

	// ---------------------------------------------------------------------------------------
	public static final Pattern VALID_FOLDER_NAME_PATTERN = Pattern.compile("[\\\\/.:*?\"<>|]");

	// ---------------------------------------------------------------------------------------
	public TextFieldValidator(int maxLength) {
		this(maxLength, null);
	}

	// ---------------------------------------------------------------------------------------
	public TextFieldValidator(int maxLength, Pattern pattern) {

		super(change -> {
			// A maxLength of zero or less disables the filter entirely, pattern stripping
			// included.
			if (maxLength > 0 && change.isAdded()) {

				int oldTextLength = change.getControlText().length();
				int addedTextLength = change.getText().length();
				// For example, a limit of 80 with 75 characters already present leaves 5, so
				// pasting "abcdefgh" with no pattern keeps "abcde".
				int maxNewTextAllowed = maxLength - oldTextLength;

				if (maxNewTextAllowed <= 0) {
					// No room left: reject the added text
					change.setText("");
				} else if (addedTextLength > maxNewTextAllowed) {
					// In this branch the pattern is stripped before truncating, so removed
					// characters do not use up the remaining room.
					String text = pattern != null ? pattern.matcher(change.getText()).replaceAll("") : change.getText();
					String truncatedText = text.substring(0, Math.min(text.length(), maxNewTextAllowed));
					change.setText(truncatedText);
				} else if (pattern != null) {
					// Remove the characters matching the pattern
					String text = pattern.matcher(change.getText()).replaceAll("");
					change.setText(text);
				}
			}
			return change;
		});

	}


	// ---------------------------------------------------------------------------------------
	public static TextFieldValidator createFolderValidator() {
		// Folder names are limited to 80 characters, and the forbidden folder characters are
		// stripped.
		return new TextFieldValidator(80, VALID_FOLDER_NAME_PATTERN);
	}
}
