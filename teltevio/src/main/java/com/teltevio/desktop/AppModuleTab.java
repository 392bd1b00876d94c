/*
 * A toggle button that stands for one IAppModule as a tab, labelled with the module's tab label in
 * upper case and disabled when created.
 */
package com.teltevio.desktop;

import javafx.scene.control.ToggleButton;

class AppModuleTab 	extends ToggleButton {
	
	private IAppModule _module;
	
	AppModuleTab(IAppModule module) {
		_module = module;
		setText(module.getTabLabel().toUpperCase());
		setDisable(true);
		if (module.getTabCssId() != null) {
			setId(module.getTabCssId());
		}
		getStyleClass().add("tab-toggle-button");
		setMaxHeight(Double.MAX_VALUE);
	}

	public IAppModule getModule() {
		return _module;
	}
}
