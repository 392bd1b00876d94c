package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * The feedback pane displayed when opening a collection
 */
class CollectionOpeningFeedbackPane extends StackPane {

	private final Label _label;
	
	CollectionOpeningFeedbackPane() {

		setBackground(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));
		// The pane is unmanaged: the parent neither sizes nor positions it, so whoever adds it
		// must set its bounds.
		setManaged(false);

		final ProgressIndicator pb = new ProgressIndicator(); 
		pb.setMaxSize(32, 32);

		_label = new Label();
		_label.getStyleClass().add("headline");

		final VBox box = new VBox(UIUtils.DEFAULT_PADDING);
		box.setFillWidth(true);
		box.setAlignment(Pos.CENTER);

		// NEGATIVE_INFINITY is USE_PREF_SIZE, so the box keeps its preferred size and stays
		// centred instead of stretching.
		box.setMaxWidth(Double.NEGATIVE_INFINITY);	// fill only the prefered width
		box.setMaxHeight(Double.NEGATIVE_INFINITY); // idem
		box.getChildren().addAll(_label, pb);

		StackPane.setAlignment(box, Pos.CENTER);

		this.getChildren().add(box);
		
		// ===== Abonnement aux évènements
		this.sceneProperty().addListener((observable, oldValue, scene) -> {
			if (scene == null) {
				// Unregistering when the scene is null
				AppComponents.getAppEventBus().unregister(this);
			}
		});
		// Registration happens before the pane is in a scene. If the pane is never attached, the
		// scene never changes to null and it stays registered.
		AppComponents.getAppEventBus().register(this);
		
		// Shows the latest message at once, since progress events fired before this pane existed
		// are not received.
		_label.setText(AppComponents.getCollectionManager().getLastCollectionOpeningProgressMessage());
	}
	
	// ==========
	// Events observers
	// ==========
	/**
	 * This will refresh the message displayed when opening a collection.
	 * @param event the event 
	 */
	@Subscribe
	public void updateProgressMessage(AppEvents.CollectionOpeningProgressEvent event) {
		_label.setText(event._userMessage);		
	}
}
