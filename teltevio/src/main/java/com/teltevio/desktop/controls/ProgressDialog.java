/*
 * Progress dialog whose bar is driven by setProgress, which the user may or may not be able to
 * cancel. forceClose closes the dialog even when cancelling is not allowed, and wasCancelled
 * reports whether cancelDialog ran.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.utils.UIUtils;

import javafx.geometry.Insets;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Simple progress dialog.
 */
public class ProgressDialog extends StandardDialog {

	private final ProgressBar _progressBar;
	private boolean _wasCancelled;
	private boolean _forceClose;
	
	public ProgressDialog(Window owner, boolean cancellable) {
		super(owner);
		
		setWidth(400);
		
		_progressBar = new ProgressBar(0);
		_progressBar.setMaxWidth(Double.MAX_VALUE);
		
		StackPane.setMargin(_progressBar, new Insets(UIUtils.DEFAULT_PADDING,0,
				UIUtils.DEFAULT_PADDING,0));
		
		setContent(_progressBar);
		
		_btOk.setVisible(false);
		_btCancel.setDisable(!cancellable);
		
		setOnCloseRequest((WindowEvent event) -> {
			
			// A non-cancellable dialog swallows close requests until forceClose sets this flag.
			if (_forceClose == false) {
				//Block closing unless the dialog is cancellable
				if (cancellable == false) {
					event.consume();
				}
			}
		});
	}
	
	public boolean wasCancelled() {
		return  _wasCancelled;
	}
	
	public void setProgress(double progress) {
		_progressBar.setProgress(progress);
	}

	@Override
	public void onDialogShown() {
	}
	
	@Override
	public void cancelDialog() {
		// The cancellation is recorded for wasCancelled, then the base class handles the cancel.
		_wasCancelled = true;
		super.cancelDialog();
	}

	public void forceClose() {
		// The flag is set before close so that the close-request handler lets this close through.
		_forceClose = true;
		close();
	}

}
