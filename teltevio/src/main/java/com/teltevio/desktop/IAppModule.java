/*
 * Contract for a tab module: its panel, show and hide callbacks, tab order, label and CSS id.
 */
package com.teltevio.desktop;

import javafx.scene.layout.Region;

public interface IAppModule extends Comparable<IAppModule> {
	public Region getModulePanel();
	public void onShowModule();
	public void onHideModule();
	
	public int getOrderOfAppearance();
	public String getTabLabel();
	public String getTabCssId();
	
	
}
