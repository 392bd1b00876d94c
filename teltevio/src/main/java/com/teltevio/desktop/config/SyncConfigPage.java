/*
 * The sync account settings page: a two-column layout with an intro text on the left and, on the
 * right, either the login/register panel or the existing-account pane. Which right pane shows
 * first depends on whether stored sync credentials exist. After that, account-saved and
 * account-removed events from the app event bus swap the panes. Events arrive only between onShow
 * and onLeave. The switch methods use the root pane, so getRootPane must run before them.
 */
package com.teltevio.desktop.config;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.server.AppServerSession;
import com.teltevio.clientcore.synch.AccountManager;
import com.teltevio.commons.items.AccountCredentials;
import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.MarkupToTextFlow;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.GlyphIcons;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

class SyncConfigPage implements IConfigPage {

	private TwoColConfigPage _rootPane;
	private LoginOrRegisterPane _loginOrRegisterPane;
	private ConfigExistingAccountPane _configExistingAccountPane;
	private VBox _intro;

	@Subscribe
	public void onAccountSavedEvent(AccountManager.AccountSavedEvent event) {
		switchToConfigExistingAccountPane();
	}

	@Subscribe
	public void onSignOutEvent(AccountManager.AccountRemovedEvent event) {
		switchToLoginOrRegisterPane();
	}

	@Subscribe
	public void onServerLoginEvent(AppServerSession.LogggedInEvent event) {
		// The existing-account pane exists only while it is shown; switching to login drops it, so
		// this event is ignored then.
		if (_configExistingAccountPane != null)
			_configExistingAccountPane.loadAccountInfo();
	}
	
	@Override
	public GlyphIcons getIcon() {
		return MaterialDesignIcon.SYNC;
	}

	@Override
	public String getShortLabel() {
		return R.text("synchconfig.shortLabel");
	}

	@Override
	public Pane getRootPane() {
		// Built lazily on first call, and the same pane is returned afterwards.
		if (_rootPane == null)
			createForm();
		return _rootPane;
	}

	@Override
	public void onShow() {
		AppComponents.getAppEventBus().register(this);
	}

	@Override
	public boolean onLeave() {
		AppComponents.getAppEventBus().unregister(this);
		return true;
	}

	/* UImethodes */

	private void createForm() {
		_rootPane = new TwoColConfigPage();
		_rootPane.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
		
		_intro = MarkupToTextFlow.parse(R.text("account.intro"));
		GridPane.setConstraints(_intro, 0, 0);

		AccountCredentials credentials = AppConfig.getConfigValues().synchCredentials;
		// Null or empty credentials both count as no account.
		boolean noAccount = credentials == null || credentials.isEmpty();

		if (noAccount) {
			switchToLoginOrRegisterPane();
		} else {
			switchToConfigExistingAccountPane();
		}
	}

	public void switchToLoginOrRegisterPane() {
		if (_loginOrRegisterPane == null) {
			_loginOrRegisterPane = new LoginOrRegisterPane();
			GridPane.setConstraints(_loginOrRegisterPane, 1, 0);
		}
		_rootPane.setPanes(_intro, _loginOrRegisterPane);
		// Dropping the reference means a fresh existing-account pane is built on the next switch.
		_configExistingAccountPane = null;
	}

	public void switchToConfigExistingAccountPane() {
		if (_configExistingAccountPane == null) {
			_configExistingAccountPane = new ConfigExistingAccountPane();
			GridPane.setConstraints(_configExistingAccountPane.getRootPane(), 1, 0);
		}
		_rootPane.setPanes(_intro, _configExistingAccountPane.getRootPane());
		// Likewise, the next switch builds a fresh login/register panel, which starts at its
		// first-step buttons.
		_loginOrRegisterPane = null;
	}

}
