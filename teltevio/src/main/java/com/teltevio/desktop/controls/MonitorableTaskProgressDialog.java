/*
 * Shows a task's progress in a bar and lets the user cancel the task. The task reports through
 * onProgress, which updates the bar on the JavaFX thread. If a cancel was requested, onProgress
 * also cancels the task there, so a cancellation takes effect only at the next progress report.
 */
package com.teltevio.desktop.controls;

import com.teltevio.commons.utils.MonitorableTask;
import com.teltevio.desktop.utils.UIUtils;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Dialog that handle a monitorable task 
 */
public class MonitorableTaskProgressDialog extends StandardDialog 
		implements MonitorableTask.IProgressListener {

	private boolean _cancelRequest;
	private final ProgressBar _progressBar;
	
	public MonitorableTaskProgressDialog(Window owner) {
		super(owner);
		
		setWidth(400);
		
		_progressBar = new ProgressBar(0);
		_progressBar.setMaxWidth(Double.MAX_VALUE);
		
		StackPane.setMargin(_progressBar, new Insets(UIUtils.DEFAULT_PADDING,0,
				UIUtils.DEFAULT_PADDING,0));
		
		setContent(_progressBar);
		
		_btOk.setVisible(false);
		_btCancel.setOnAction((ActionEvent event) -> cancelTask());
		
		setOnCloseRequest((WindowEvent event) -> {
			
			// Once progress has started, closing the window requests cancellation and keeps the
			// dialog open; at zero progress the dialog closes normally.
			if (_progressBar.getProgress() > 0) {
				cancelTask();
				event.consume();
			}
		});
	}

	private void cancelTask() {
		_cancelRequest = true;
		
		//Disable button
		_btCancel.setDisable(true);
	}

	@Override
	public void onDialogShown() {
		// NOP
	}

	@Override
	public void onProgress(float progressPercent, String progressMessage,
			MonitorableTask task) {
		
		Platform.runLater(()->{
			_progressBar.setProgress(progressPercent);
			
			if (_cancelRequest) {
				task.cancel();
			}
		});
	}

}
