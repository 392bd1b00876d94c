/*
 * Lays out a required center pane between optional left and right panes and lets the user resize
 * the sides by dragging splitter bars. dock stores the panes, puts them into the border regions
 * and then calls configure. configure adds one unmanaged splitter per side pane, binds its
 * position to that pane's width and attaches a drag handler. A drag only sets the side pane's
 * preferred width; the border layout then resizes the pane, and the bindings move the splitter
 * along with it.
 */
package com.teltevio.desktop.controls;

import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

/**
 * Border pane that expose a three docked areas: horizontal center, left an right.
 * 
 * It has resizable panes
 * 
 */
public class HorizontalDockedPane extends BorderPane {

	private CustomSplitter _leftSplitter;
	private CustomSplitter _rightSplitter;

	private Pane _leftPane;
	private Pane _centerPane;
	private Pane _rightPane;

	public HorizontalDockedPane() {
		super();
		setMaxWidth(Double.MAX_VALUE);
	}

	public void dock(Pane left, Pane center, Pane right) {

		// A null left or right pane is allowed and simply gets no splitter; only the center is
		// mandatory.
		if (center == null) {
			throw new IllegalArgumentException("center is not set.");
		}

		_leftPane = left;
		_centerPane = center;
		_rightPane = right;

		_centerPane.setMaxWidth(Double.MAX_VALUE);
		_centerPane.setMaxHeight(Double.MAX_VALUE);

		if (_leftPane != null) {
			_leftPane.setMaxHeight(Double.MAX_VALUE);
		}
		
		if (_rightPane != null) {
			_rightPane.setMaxHeight(Double.MAX_VALUE);
		}

		setLeft(left);
		setCenter(center);
		setRight(right);

		configure();
	}

	private void configure() {

		if (_leftPane != null) {
			_leftSplitter = new CustomSplitter();
			_leftSplitter.setOrientation(Orientation.VERTICAL);
			_leftSplitter.layoutYProperty().unbind();
			_leftSplitter.setLayoutY(0);
			_leftSplitter.widthProperty().unbind();

			// The splitter sits on the left pane's right edge and spans the whole height; because
			// it is unmanaged, only these bindings position it.
			_leftSplitter.layoutXProperty().bind(_leftPane.widthProperty());
			_leftSplitter.heightProperty().bind(this.heightProperty());

			getChildren().add(_leftSplitter);

			_leftSplitter.setOnMouseDragged((MouseEvent event) -> {

				// szMin is the largest x the left edge may reach while the center keeps its
				// minimum width. With a width of 800, a center minimum of 200 and a right pane of
				// 150 it is 450, so a drag to x 300 sets the left pane to 300 and a drag to 500 is
				// ignored.
				double szMin = getWidth() - _centerPane.minWidth(-1);

				if (_rightPane != null) {
					szMin -= _rightPane.getWidth();
				}

				// The mouse position is converted to this pane's coordinates so it can be compared
				// with the widths.
				Point2D coords = this.sceneToLocal(
						event.getSceneX(), event.getSceneY());

				if (coords.getX() < szMin) {
					_leftPane.setPrefWidth(coords.getX());
				}
			});
		}

		if (_rightPane != null) {
			_rightSplitter = new CustomSplitter();
			_rightSplitter.setOrientation(Orientation.VERTICAL);
			_rightSplitter.layoutYProperty().unbind();
			_rightSplitter.setLayoutY(0);
			_rightSplitter.widthProperty().unbind();

			_rightSplitter.layoutXProperty().bind(
					this.widthProperty().subtract(_rightPane.widthProperty()));
			_rightSplitter.heightProperty().bind(this.heightProperty());

			getChildren().add(_rightSplitter);

			_rightSplitter.setOnMouseDragged((MouseEvent event) -> {

				double szMin = _centerPane.minWidth(-1);

				if (_leftPane != null) {
					szMin += _leftPane.getWidth();
				}

				Point2D coords= this.sceneToLocal(event.getSceneX(),
						event.getSceneY());

				// This mirrors the left case. With a left pane of 200 and a center minimum of 200,
				// a drag to x 600 in an 800-wide pane gives the right pane 200.
				if (coords.getX() >= szMin) {
					_rightPane.setPrefWidth(this.getWidth() - coords.getX());
				}
			});
		}
	}

	private static class CustomSplitter extends Rectangle {

		public CustomSplitter() {
			super();
			setManaged(false);
		}

		public void setOrientation(Orientation orientation) {
			if (orientation == Orientation.VERTICAL) {
				getStyleClass().add("custom-vertical-splitter");

				if (widthProperty().isBound()) {
					widthProperty().unbind();
				}

				setWidth(10);
				setHeight(1);
				setCursor(Cursor.H_RESIZE);
			} else {
				getStyleClass().add("custom-horizontal-splitter");

				if (heightProperty().isBound()) {
					heightProperty().unbind();
				}

				setHeight(10);
				setWidth(1);
				setCursor(Cursor.V_RESIZE);
			}
		}
	}
}
