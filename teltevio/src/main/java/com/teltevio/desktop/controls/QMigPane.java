/*
 * A MigPane with the same constructors, plus two factories that add a gap of
 * UIUtils.DEFAULT_PADDING pixels to the layout constraints.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.utils.UIUtils;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

import org.tbee.javafx.scene.layout.MigPane;

public class QMigPane extends MigPane {

	public static QMigPane withDefaultGap(String layoutConstraints)
	{
		// The gap is appended after a comma, so "fill" becomes "fill, gap " followed by
		// DEFAULT_PADDING and "px".
		return new QMigPane(layoutConstraints + ", gap " + UIUtils.DEFAULT_PADDING + "px");
	}
	
	public static QMigPane withDefaultGap()
	{
		// With no other constraints the gap is the whole string, so there is no leading comma.
		return new QMigPane("gap " + UIUtils.DEFAULT_PADDING + "px");
	}

	
	public QMigPane() {
	}

	public QMigPane(LC layoutConstraints) {
		super(layoutConstraints);
	}

	public QMigPane(LC layoutConstraints, AC colConstraints) {
		super(layoutConstraints, colConstraints);
	}

	public QMigPane(LC layoutConstraints, AC colConstraints, AC rowConstraints) {
		super(layoutConstraints, colConstraints, rowConstraints);
	}

	public QMigPane(String layoutConstraints) {
		super(layoutConstraints);
	}

	public QMigPane(String layoutConstraints, String colConstraints) {
		super(layoutConstraints, colConstraints);
	}

	public QMigPane(String layoutConstraints, String colConstraints, String rowConstraints) {
		super(layoutConstraints, colConstraints, rowConstraints);
	}
	
	
	

	

}
