/*
 * Runs an action once after a delay on the JavaFX application thread, using a single-cycle
 * Timeline that starts playing at once.
 */
package com.teltevio.desktop.utils;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.util.Duration;

public class UITimer
{
	public static void runLater(long delayMs, Runnable action)
	{
		Timeline timeline = new Timeline(new KeyFrame(Duration.millis(delayMs), (ActionEvent ae) -> {
			action.run();
		}));
		timeline.setCycleCount(1);
		timeline.play();
	}

}
