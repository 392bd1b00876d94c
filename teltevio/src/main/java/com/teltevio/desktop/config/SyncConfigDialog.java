/*
 * A fixed-size dialog that hosts the sync configuration page, registers the page on the event bus
 * when the dialog is built and unregisters it when the dialog closes.
 */
package com.teltevio.desktop.config;

import com.teltevio.clientcore.synch.AccountManager;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import javafx.stage.Window;

public class SyncConfigDialog extends StandardDialog {

	private SyncConfigPage _synchConfigPage;

	public SyncConfigDialog(Window owner) {
		super(owner);
		setWidth(UIUtils.SP(800));
		setHeight(UIUtils.SP(640));
		// Overridden so that saving an account closes the dialog instead of switching to the
		// existing-account pane.
		_synchConfigPage = new SyncConfigPage() {
			@Override
			@Subscribe
			public void onAccountSavedEvent(AccountManager.AccountSavedEvent event) {
				close();
			}
		};
		setTitle(_synchConfigPage.getShortLabel());
		setMainHeader(getTitle());
		setContent(_synchConfigPage.getRootPane());
		// Registers the page for bus events at construction; onDialogClosed undoes this through
		// onLeave.
		_synchConfigPage.onShow();
	}

	@Override
	protected boolean hasAcceptButton() {
		// The dialog has no accept button; the page's own buttons drive it.
		return false;
	}

	@Override
	public void onDialogShown() {

	}

	@Override
	public void onDialogClosed() {
		// Unregisters from the bus before the base class finishes closing.
		_synchConfigPage.onLeave();
		super.onDialogClosed();
	}

}
