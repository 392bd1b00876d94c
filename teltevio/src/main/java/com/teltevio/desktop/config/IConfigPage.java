/*
 * Defines what each config dialog page supplies: a menu icon and short label, a root node, and
 * onShow and onLeave hooks. It also provides a shared helper for styled subsection headers.
 */
package com.teltevio.desktop.config;

import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.GlyphIcons;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Interface representing a page of the config dialog.
 */
interface IConfigPage {

	public GlyphIcons getIcon();

	public String getShortLabel();

	public Node getRootPane();

	public boolean onLeave();

	public void onShow();

	/**
	 * Creates an header label for subsection
	 */
	default Label createSectionHeader(String text, boolean withTopSpacing) {
		Label header = new Label(text);
		header.getStyleClass().add("subheader");
		if (withTopSpacing)
			VBox.setMargin(header, new Insets(UIUtils.DEFAULT_PADDING * 2, 0, 0, 0));
		return header;
	}
}
