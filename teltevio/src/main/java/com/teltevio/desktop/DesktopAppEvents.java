/*
 * Defines event types for a switch between modules. Both subclasses carry the module being closed
 * and the module being opened, and they differ only in their type.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.IAppEvent;

/**
 * Container class for the desktop application events.
 */
public class DesktopAppEvents {
	
	// =======================
	// Module change
	// =======================
	public static abstract class ModuleChangeEvent implements IAppEvent {
		private final IAppModule _closingModule;
		private final IAppModule _openingModule;
		
		/**
		 * Neither argument is checked for null.
		 */
		public ModuleChangeEvent(IAppModule closingModule, IAppModule openingModule) {
			_closingModule = closingModule;
			_openingModule = openingModule;
		}

		public IAppModule getClosingModule() {
			return _closingModule;
		}

		public IAppModule getOpeningModule() {
			return _openingModule;
		}
	}

	
	/**
	 * Adds no fields; its type alone separates it from AfterModuleOpenedEvent.
	 */
	public static class BeforeModuleChangeEvent extends ModuleChangeEvent {

		public BeforeModuleChangeEvent(IAppModule closingModule, IAppModule openingModule) {
			super(closingModule, openingModule);
		}
	}

	
	public static class AfterModuleOpenedEvent extends ModuleChangeEvent {

		public AfterModuleOpenedEvent(IAppModule closingModule, IAppModule openingModule) {
			super(closingModule, openingModule);
		}
		
	}
			
}
