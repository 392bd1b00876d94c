/*
 * Builds a white error panel for a collection that failed to open: a red headline with an alert
 * icon, the event's error message, an extra explanation when the folder no longer exists, and a
 * button row that reuses the global open-collection and create-collection actions. Every line
 * below the headline is indented so it sits under the headline's text rather than under its icon.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.CollectionManager;
import com.teltevio.desktop.utils.ActionUtils;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

class CouldNotOpenCollectionPane extends StackPane {

	public CouldNotOpenCollectionPane(AppEvents.CollectionOpenedEvent event) {
		setBackground(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));
		// Unmanaged, so the parent's layout pass neither sizes nor positions this pane.
		setManaged(false);
		
		VBox box = new VBox(UIUtils.DEFAULT_PADDING);
		box.setTranslateY(-80);
		box.setFillWidth(true);
		box.setAlignment(Pos.TOP_LEFT);
		box.setMaxWidth(700);
		// Negative infinity is Region.USE_PREF_SIZE, so the box is no taller than its content.
		box.setMaxHeight(Double.NEGATIVE_INFINITY);
		
		Label title = new Label(R.text("collectionerr.failedopen"));
		Text alertIcon = MaterialDesignIconFactory.get().createIcon(
				MaterialDesignIcon.ALERT_CIRCLE_OUTLINE, "48px");
		alertIcon.setFill(Color.web("#CC0000"));
		title.setGraphic(alertIcon);
		title.getStyleClass().add("headline");
		title.setStyle("-fx-text-fill:#CC0000");
		// This indent is shared by the reason, the explanation and the button row. It adds the
		// label's graphic-text gap to 52 so they line up past the icon; with a gap of 4 this gives
		// 56.
		double leftPadding = 52 + title.getGraphicTextGap();
		
		Label reason = new Label(event._errorMessage);
		reason.getStyleClass().add("bold");
		reason.setWrapText(true);
		VBox.setMargin(reason, new Insets(0,0,0,leftPadding));		
		box.getChildren().addAll(title, reason);
		
		if (event._errorCode == CollectionManager.CollectionErrorCodes.FolderDoesNotExist) {
			Label explain = new Label(R.text("collectionerr.explaindirlost"));
			explain.setWrapText(true);
			VBox.setMargin(explain, new Insets(0,0,0,leftPadding));
			box.getChildren().add(explain);
		}
		
		HBox buttonsRow = new HBox(UIUtils.DEFAULT_PADDING);
		VBox.setMargin(buttonsRow, new Insets(UIUtils.DEFAULT_PADDING, 0, 0, leftPadding));
		
		Button btOpen = new Button();
		ActionUtils.setButtonAction(btOpen, GlobalActions.SELECT_COLLECTION_TO_OPEN_ACTION);
		Button btNewCollection = new Button();
		ActionUtils.setButtonAction(btNewCollection, GlobalActions.CREATE_NEW_COLLECTION_ACTION);
		buttonsRow.getChildren().addAll(btOpen, btNewCollection);
		
		box.getChildren().add(buttonsRow);

		getChildren().add(box);
	
	}
}
