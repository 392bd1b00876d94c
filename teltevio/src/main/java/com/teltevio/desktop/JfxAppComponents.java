/*
 * Extends the shared component lookup with getters for the desktop UI: the module controllers, the
 * main window, the web module, the calendar print manager and the update detector. Each static
 * getter asks the inherited container for the component registered under that class. It returns
 * the component as is, with no caching or checks of its own.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.calendar.ICalendarPrintManager;
import com.teltevio.desktop.calendar.CalendarModuleController;
import com.teltevio.desktop.friends.FriendsModuleUIController;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserController;
import com.teltevio.desktop.services.UpdateDetector;
import com.teltevio.desktop.web.WebModule;
import com.teltevio.desktop.web.WebModuleUIController;

public class JfxAppComponents extends AppComponents {
	public static RecipeBrowserController getRecipeBrowserController() {
		return _container.getComponent(RecipeBrowserController.class);
	}

	public static MainWindow getMainWindow() {
		return _container.getComponent(MainWindow.class);
	}

	public static CalendarModuleController getCalendarAppModule() {
		return _container.getComponent(CalendarModuleController.class);
	}

	public static WebModuleUIController getWebModuleController() {
		return _container.getComponent(WebModuleUIController.class);
	}

	public static ICalendarPrintManager getCalendarPrintManager() {
		return _container.getComponent(ICalendarPrintManager.class);
	}

	public static FriendsModuleUIController getFriendsModuleController() {
		return _container.getComponent(FriendsModuleUIController.class);
	}

	public static WebModule getWebModule() {
		return _container.getComponent(WebModule.class);
	}
	
	public static UpdateDetector getUpdateDetector() {
		return _container.getComponent(UpdateDetector.class);
	}
	
}
