package com.teltevio.desktop.utils;

import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.MainWindow;
import javafx.css.Size;
import javafx.css.SizeUnits;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.text.Text;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class UIUtils
{
	/**
	 * Line height of the default font: an empty Text still has the font's height, rounded to a
	 * whole pixel.
	 */
	public static final double rem = Math.rint(new Text("").getLayoutBounds().getHeight());

	public static final double ONE_EM_IN_PX = new Size(1, SizeUnits.EM).pixels(null);
	
	/**
	 * Must stay below ONE_EM_IN_PX. Static fields initialise in order, and SP divides by it, so
	 * placed earlier it would divide by 0.0.
	 */
	public static final double DEFAULT_PADDING = SP(8);

	public static final double SP(double sp)
	{
		return new Size(sp / ONE_EM_IN_PX, SizeUnits.EM).pixels(null);
	}
	
	public static Rectangle2D getAppScreenResolution()
	{
		MainWindow mainWindow = JfxAppComponents.getMainWindow();
		
		Bounds mainWinBounds = mainWindow.localToScreen(mainWindow.getLayoutBounds());
		
		// we want the screen on which the main window is currently located.
		List<Screen> screens = Screen.getScreensForRectangle(mainWinBounds.getMinX(), mainWinBounds.getMinY(), mainWinBounds.getWidth(), mainWinBounds.getHeight());
		Screen screen = null;
		// Falls back to the primary screen when no screen meets the window bounds; otherwise the
		// first matching screen is used.
		if (screens == null || screens.isEmpty())
		{
			screen = Screen.getPrimary();
		}
		else
		{
			screen = screens.get(0);
		}
		
		// Visual bounds leave out areas such as task bars.
		return screen.getVisualBounds();
	}

	/**
	 * Puts a stage back, once the window manager has shown it, at the place and content size it
	 * was shown with. On Linux, JavaFX 21 first reports a new window at GTK's default 200x200 in
	 * the screen's top-left corner, and when the window's frame differs from the last window's
	 * (after a maximized or a fixed-size window) it sets that size and place again: a resizable
	 * window then stays there. A maximized stage is left as it is.
	 */
	public static void keepShownBounds(Stage stage)
	{
		stage.addEventHandler(WindowEvent.WINDOW_SHOWN, event -> {
			double x = stage.getX();
			double y = stage.getY();
			double sceneWidth = stage.getScene().getWidth();
			double sceneHeight = stage.getScene().getHeight();
			UITimer.runLater(300, () -> {
				if (stage.isShowing() && !stage.isMaximized())
				{
					stage.setX(x);
					stage.setY(y);
					stage.setWidth(stage.getWidth() + sceneWidth - stage.getScene().getWidth());
					stage.setHeight(stage.getHeight() + sceneHeight - stage.getScene().getHeight());
				}
			});
		});
	}

}
