/*
 * Builds a white confirmation panel that centers a dimmed check icon above a bold message. The
 * icon size string goes straight to the icon factory. Further styling can come from the
 * "save-confirm-pane" CSS class.
 */
package com.teltevio.desktop.controls;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class SaveConfirmPanel extends StackPane {

	// ------------------------------------------------------------------------------
	public SaveConfirmPanel(String messageText, String iconSize) {
		this.getStyleClass().add("save-confirm-pane");
		this.setBackground(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));

		Label message = new Label(messageText);
		message.getStyleClass().add("bold");

		Node icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CHECK, iconSize);
		icon.setOpacity(0.5);
		
		VBox box = new VBox(icon, message);
		box.setFillWidth(true);
		box.setAlignment(Pos.CENTER);
		// The VBox alignment centers the icon and label inside the box, while this StackPane
		// constraint centers the box itself within the panel.
		StackPane.setAlignment(box, Pos.CENTER);

		getChildren().add(box);
	}

}
