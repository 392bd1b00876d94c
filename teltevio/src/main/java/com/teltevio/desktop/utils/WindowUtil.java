package com.teltevio.desktop.utils;

import javafx.scene.Scene;
import javafx.stage.Window;

public class WindowUtil
{
	/**
	 * The height of the window might includes some extra pixel for decorations. The real visible height is less.
	 */
	public static double getRealVisibleSceneHeight(Scene scene)
	{
		// Returns 0 when there is no scene or the scene is not attached to a window.
		if (scene == null)
			return 0;
		
		if (scene.getWindow() == null)
			return 0;
		
		double winDecorationHeight = getTopAndBottomDecorationHeight(scene.getWindow());
		
		double winHeight = scene.getWindow().getHeight();
		
		return winHeight - winDecorationHeight;
	}

	/**
	 * Returns the top and the bottom of the windows, in pixel, taken by the decoration drawn by the OS. These are only
	 * available once the window is shown.
	 * 
	 * @return The height of both the top and bottom decoration height in pixel.
	 */
	public static double getTopAndBottomDecorationHeight(Window window)
	{
		Scene scene = window.getScene();
		double sceneTopInset = scene.getY();
		// The window must have a scene. Example: a window 800 high with its scene at y 30 and 762
		// high gives 30 on top plus 8 at the bottom, 38 in all.
		double sceneBottomInset = scene.getWindow().getHeight() - scene.getHeight() - scene.getY();
		return sceneTopInset + sceneBottomInset;
	}
}
