/*
 * A progress indicator overlay that covers a target pane while work is in progress.
 * showWaitPaneOver adds the WaitPane as an unmanaged child sized to the target, or removes it
 * again. The two container subclasses create their WaitPane on first use and stretch it over their
 * whole area on each layout pass, so it follows later resizes.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.utils.UIUtils;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class WaitPane extends StackPane {

	private ProgressIndicator _progressIndicator;

	// -----------------------------------------------------------------------
	public WaitPane(double progressSize) {

		getStyleClass().add("wait-pane");
		
		_progressIndicator = new ProgressIndicator();
		// These maximum sizes cap the indicator, so the stack pane does not stretch it across the
		// whole overlay.
		_progressIndicator.setMaxWidth(progressSize);
		_progressIndicator.setMaxHeight(progressSize);
		StackPane.setAlignment(_progressIndicator, Pos.CENTER);

		getChildren().add(_progressIndicator);
	}

	// -----------------------------------------------------------------------------
	/**
	 * @param targetPane : pane qui sera masqué
	 * @param waitPane   : pane d'attente placé par-dessus targetPane
	 * @param wait       : true si on attend
	 */
	public static void showWaitPaneOver(Pane targetPane, WaitPane waitPane, boolean wait) {

		// With wait false and a null waitPane, nothing happens. With wait true, waitPane must not
		// be null.
		if (wait) {
			// On place la wait pane en top et on l'affiche
			waitPane.setManaged(false);
			// Sized to the target's current bounds. A parent never resizes an unmanaged child,
			// which is why the subclasses lay the overlay out again in layoutChildren.
			waitPane.resizeRelocate(0.0, 0.0, targetPane.getWidth(), targetPane.getHeight());
			// The contains check makes repeated calls with wait true harmless, since adding the
			// same node twice to one parent would throw.
			if (!targetPane.getChildren().contains(waitPane)) {
				targetPane.getChildren().add(waitPane);
			}
			targetPane.requestLayout();
		} else if (waitPane != null) {
			// On enleve la waitpane
			targetPane.getChildren().remove(waitPane);
		}
	}

	// -----------------------------------------------------------------------------
	/**
	 * StackPane with Wait display feature
	 */
	public static class StackPaneWithWaitFeedback extends StackPane {

		private WaitPane _waitPane;

		public StackPaneWithWaitFeedback() {
			super();
		}

		public StackPaneWithWaitFeedback(Node... children) {
			super(children);
		}

		public void showWaitPane(boolean wait) {
			// The overlay is created on the first show and kept in the field afterwards; hiding
			// only removes it from the children.
			if (wait && _waitPane == null) {
				_waitPane = new WaitPane(UIUtils.SP(64));
			}
			showWaitPaneOver(this, _waitPane, wait);
		}

		// ----------------------------------------
		@Override
		protected void layoutChildren() {
			super.layoutChildren();
			if (_waitPane != null) {
				// Runs after the normal layout and stretches the overlay to the pane's current
				// size on every pass, so it tracks resizes.
				layoutInArea(_waitPane, 0, 0, getWidth(), getHeight(), 0, HPos.CENTER, VPos.CENTER);
			}
		}
	}

	// -----------------------------------------------------------------------------
	/**
	 * VBoxWithWaitFeedback with Wait display feature
	 */
	public static class VBoxWithWaitFeedback extends VBox {

		private WaitPane _waitPane;

		public VBoxWithWaitFeedback() {
			super();
		}

		public VBoxWithWaitFeedback(double spacing) {
			super(spacing);
		}

		public VBoxWithWaitFeedback(Node... children) {
			super(children);
		}

		public VBoxWithWaitFeedback(double spacing, Node... children) {
			super(spacing, children);
		}

		public void showWaitPane(boolean wait) {
			if (wait && _waitPane == null) {
				// Same overlay handling as StackPaneWithWaitFeedback. Here the unmanaged flag
				// matters more, since a managed overlay would become another row of the VBox.
				_waitPane = new WaitPane(UIUtils.SP(64));
			}
			showWaitPaneOver(this, _waitPane, wait);
		}

		// ----------------------------------------
		@Override
		protected void layoutChildren() {
			super.layoutChildren();
			if (_waitPane != null) {
				// Stretches the overlay over the full VBox area after the rows are laid out.
				layoutInArea(_waitPane, 0, 0, getWidth(), getHeight(), 0, HPos.CENTER, VPos.CENTER);
			}
		}
	}

}
