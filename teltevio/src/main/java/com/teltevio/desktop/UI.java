/*
 * Holds shared visual constants for reuse: two Gaussian shadow effects and a default fade duration
 * of 100 ms.
 */
package com.teltevio.desktop;

import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.InnerShadow;
import javafx.scene.paint.Color;
import javafx.util.Duration;

public class UI {

	/** Basic subtle drop shadow effect */
	public static final DropShadow DROP_SHADOW_EFFECT = new DropShadow(BlurType.GAUSSIAN, Color.color(0.15, 0.15, 0.15, 0.6), 4, 0, 1, 1);
	public static final InnerShadow INNER_SHADOW_EFFECT = new InnerShadow(BlurType.GAUSSIAN, Color.BLACK, 4, 0, 0, 0);

	public static final Duration DEFAULT_FADE_DURATION = Duration.millis(100);

}
