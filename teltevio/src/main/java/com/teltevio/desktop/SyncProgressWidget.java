/*
 * Shows a sync progress bar driven by sync events from the application event bus. A start event
 * shows the widget and slides the bar down into place. Progress events update its fraction and
 * text. A completion event marks errors and schedules a delayed fade-out that hides the widget.
 * The _inProgress flag and the two stored transitions are shared by these handlers, so a new sync
 * can cancel the previous sync's pending animations.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.synch.SyncEvents;
import com.teltevio.desktop.controls.CDRProgressBar;
import com.google.common.eventbus.Subscribe;

import javafx.animation.FadeTransition;
import javafx.animation.TranslateTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

/**
 * Shows a progress widget during a synch.
 */
public class SyncProgressWidget extends StackPane {

	private CDRProgressBar _progressBar;
	private TranslateTransition _slideInTransition;
	private FadeTransition _fadeOutTransition;
	/**
	 * True from a start event until the next completion event; checked when the fade-out ends so
	 * the widget is not hidden while a sync runs.
	 */
	private boolean _inProgress;

	/**
	 * Constructs the progress widget with an invisible progress bar.
	 */
	public SyncProgressWidget() {

		AppComponents.getAppEventBus().register(this);

		// The progress widget is automatically displayed when a sync progress event is received by the event bus, and is hidden
		// after it has completed.
		setVisible(false);

		setPadding(new Insets(2, 0, 2, 0));

		_progressBar = new CDRProgressBar();
		_progressBar.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
		_progressBar.setVisible(false);
		_progressBar.setMaxHeight(Double.MAX_VALUE);

		setAlignment(_progressBar, Pos.CENTER_RIGHT);
		getChildren().add(_progressBar);

		_progressBar.getCancelButton().setOnAction(event -> {
			AppComponents.getSynchService().stopSynch();
			// Disabled so cancel is sent once; the next start event enables it again.
			_progressBar.getCancelButton().setDisable(true);
		});
	}

	@Subscribe
	public void onSyncProgressEvent(SyncEvents.SyncStartingEvent event) {
		setVisible(true);
		_inProgress = true;

		// Stops the previous sync's delayed fade-out and any running slide, so they cannot hide or
		// move the bar during this sync.
		if (_fadeOutTransition != null) {
			_fadeOutTransition.stop();
		}
		if (_slideInTransition != null) {
			_slideInTransition.stop();
		}

		_progressBar.setProgressText("");
		_progressBar.setProgressPercent(0);
		_progressBar.setInterrupted(false);
		_progressBar.setVisible(true);
		_progressBar.setOpacity(1.0);
		// Puts the bar one bar-height above its place (a height of 20 gives -20), and the
		// transition slides it to 0 in 150 ms.
		_progressBar.setTranslateY(_progressBar.getHeight() * -1);
		_progressBar.getCancelButton().setDisable(false);

		_slideInTransition = new TranslateTransition(Duration.millis(150), _progressBar);
		_slideInTransition.setToY(0);
		_slideInTransition.setOnFinished(finishedEvent -> _slideInTransition = null);
		_slideInTransition.playFromStart();
	}

	@Subscribe
	public void onSyncProgressEvent(SyncEvents.SyncProgressEvent event) {
		// The event percent runs from 0 to 100 while the bar takes a fraction, so 45 becomes 0.45.
		_progressBar.setProgressPercent(event.getPercent() / 100f);
		_progressBar.setProgressText(event.getMessage());
	}

	@Subscribe
	public void onSyncCompletedEvent(SyncEvents.SyncCompletedEvent event) {
		_inProgress = false;
		_progressBar.getCancelButton().setDisable(true);

		if (event.getError() != null) {
			// Show error to user
			_progressBar.setInterrupted(true);
			if (event.getError() == SyncEvents.SynchError.SYNCH_CANCELLED) {
				_progressBar.setProgressText(R.text("syncerror.interrupted"));
			} else {
				_progressBar.setProgressText(R.text("global.error_occurred"));
			}
		}

		// After three seconds, animate a fade out and hide the progress bar altogether
		_fadeOutTransition = new FadeTransition(Duration.millis(500), _progressBar);
		_fadeOutTransition.setFromValue(1.0);
		_fadeOutTransition.setToValue(0);
		_fadeOutTransition.setOnFinished(finishedEvent -> {
			if (!_inProgress) {
				_fadeOutTransition = null;

				_progressBar.setVisible(false);
				setVisible(false);
			}
		});
		// The fade begins 3000 ms after completion and lasts 500 ms.
		_fadeOutTransition.setDelay(Duration.millis(3000));
		_fadeOutTransition.playFromStart();
	}

}
