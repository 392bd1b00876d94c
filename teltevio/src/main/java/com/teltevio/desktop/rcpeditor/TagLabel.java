/*
 * A pill-styled label that shows a tag's title and keeps the tag in a package-visible field, so
 * click handlers can read it back.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.commons.items.Tag;

import javafx.scene.control.Label;

class TagLabel extends Label {

	Tag _tag;

	TagLabel(Tag tag) {
		super();
		super.setText(tag.getTitle());
		_tag = tag;
		getStyleClass().addAll("tagPill", "caption");
	}
}
