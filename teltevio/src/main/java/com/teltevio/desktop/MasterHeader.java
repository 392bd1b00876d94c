package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.desktop.config.ConfigDialog;
import com.teltevio.desktop.controls.Badge;
import com.teltevio.desktop.controls.QHBox;
import com.teltevio.desktop.friends.FriendsModule;
import com.teltevio.desktop.services.UpdateDetector;
import com.teltevio.desktop.utils.UITimer;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * Header of the window in which the user can navigate between various sections.
 */
class MasterHeader extends HBox {

	private final HBox _headerButtons;
	private final Button _btShowUpdateAvailable;
	private final HamburgerMenu _hamburgerMenu;

	/** Modules managed by the tab. Each tab is associated with a module **/
	private List<AppModuleTab> _moduleTabs;

	/** Allow selection of one and only one module tab at a time. */
	private final ToggleGroup _group;
	/** to trigger this listener *after* everything has been constructed */
	private MasterHeaderController _controller;
	/** Listener interested to know which module has been selected by the user. */
	private IAppModuleSelectionListener _listener;
	private Button _btBuy;

	/** A small badge counting the number of pending invites. */
	private Badge _newFriendsInviteBadge;

	/** Indicates the tab in this header that is associated with the friends module. */
	private AppModuleTab _friendTab;

	/**
	 * MasterHeader is subclass of the class HBox
	 * @param modules Modules to display in the tab bar.
	 */
	MasterHeader(List<IAppModule> modules) {
		// The id is set so that stylesheets can target this header.
		setId("masterHeader");
		setSpacing(UIUtils.DEFAULT_PADDING * 4);

		_hamburgerMenu = new HamburgerMenu();

		// Sync progress widget
		final SyncProgressWidget syncProgressWidget = new SyncProgressWidget();
		// A right margin of half the default padding sits between the sync widget and the window
		// edge.
		HBox.setMargin(syncProgressWidget, new Insets(0, UIUtils.DEFAULT_PADDING / 2.0, 0, 0));

		// Create the module tabs
		_moduleTabs = new ArrayList<>();
		_group = new ToggleGroup();
		for (IAppModule module : modules) {
			AppModuleTab tab = new AppModuleTab(module);
			tab.setToggleGroup(_group);
			_moduleTabs.add(tab);

			// If several modules are FriendsModule, the last one wins. If there is none,
			// _friendTab stays null.
			if (tab.getModule() instanceof FriendsModule) {
				_friendTab = tab;
			}
		}

		_headerButtons = new HBox(UIUtils.DEFAULT_PADDING);
		_headerButtons.setAlignment(Pos.CENTER_LEFT);

		// If not registered, a buy button will be shown until the user registers
		if (!AppComponents.getLicenceManager().isRegistered()) {
			// The buy button exists only if the licence was unregistered when the header was
			// built. Otherwise _btBuy stays null, and later code checks for that.
			_btBuy = new Button(R.text("mainwindow.buynow"));
			Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CREDIT_CARD, "24px");
			_btBuy.setGraphic(icon);
			_btBuy.setPadding(new Insets(0, 4, 0, 4));
			_headerButtons.getChildren().add(_btBuy);
		}

		// Show updates button
		_btShowUpdateAvailable = new Button(R.text("masterheader.update_available"));
		Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.NEW_BOX, "24px");
		icon.getStyleClass().add("warnicon");
		_btShowUpdateAvailable.setGraphic(icon);

		_btShowUpdateAvailable.setPadding(new Insets(0, 4, 0, 4));
		// An invisible node still takes space in an HBox, so the max width of 0 collapses its slot
		// until an update is detected.
		_btShowUpdateAvailable.setVisible(false);
		_btShowUpdateAvailable.setMaxWidth(0);
		_headerButtons.getChildren().add(_btShowUpdateAvailable);

		// Add the menu and the tabs
		getChildren().add(_hamburgerMenu);
		// Tabs appear in the same order as the modules list.
		getChildren().addAll(_moduleTabs);
		// The spacer pushes the sync widget to the right edge.
		getChildren().addAll(_headerButtons, QHBox.createHBoxSpacer(), syncProgressWidget);

		// Controller
		_controller = new MasterHeaderController();
	}

	void setTabSelectionListener(IAppModuleSelectionListener listener) {
		_listener = listener;
	}

	/**
	 * Controller class used to avoid having a listener to all app events before the object is completely built.
	 */
	private class MasterHeaderController {

		/**
		 * This runs last in the header constructor, so every field the listeners use is already
		 * assigned.
		 */
		MasterHeaderController() {
			// Notify the listener of the module selected through the tabs.
			_group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {

				IAppModule selection = null;
				// A null new value means the selected tab was clicked again and deselected itself.
				// The cast below assumes that every toggle in _group is an AppModuleTab.
				if (newValue == null) {
					// A tab must always stay selected: restore the previous selection.
					_group.selectToggle(oldValue); // cancel
					selection = ((AppModuleTab) oldValue).getModule();
				} else {
					selection = ((AppModuleTab) newValue).getModule();
				}

				// Selections made before setTabSelectionListener is called are not reported to
				// anyone.
				if (_listener != null) {
					_listener.onModuleSelected(selection);
				}
			});

			_btShowUpdateAvailable.setOnAction(event -> ConfigDialog.openWithPage(ConfigDialog.Pages.Updates));

			// Listen to various events
			AppComponents.getAppEventBus().register(this);

			// Received invitations count tracking
			AppComponents.getFriendsInvitesManager().receivedInvitationsCountProperty()
			.addListener((observable, oldCount, inviteCount) -> updateFriendsInvitesBadge(inviteCount));

			// Check for update detection
			JfxAppComponents.getUpdateDetector().checkForUpdateStateProperty()
			.addListener((observable, oldState, newState) -> Platform.runLater(() -> onCheckForUpdateStateChanged(newState)));

			// In order to buy
			if (_btBuy != null) {
				// This is attached only when the button was created. The button is never created
				// later, so registering after construction never gets a buy action.
				_btBuy.setOnAction(event -> onBuyClicked());
			}
		}


		private void onBuyClicked() {
			// Any failure to open the browser is shown to the user rather than thrown into the
			// event handler.
			try {
				AppComponents.getPlatformServices().launchExternalBrowser(AppConfig.getBuyPageURL());
			} catch (Exception e) {
				ErrorHandler.get().showGenericErrorMessage(e);
			}
		}

		private void onCheckForUpdateStateChanged(UpdateDetector.CheckForUpdateState checkForUpdateState) {

			// Only UpdateDetected changes the button. No state hides it again once shown.
			if (checkForUpdateState == UpdateDetector.CheckForUpdateState.UpdateDetected) {
				_btShowUpdateAvailable.setVisible(true);
				// -1 is USE_COMPUTED_SIZE, which restores the normal width collapsed in the
				// constructor.
				_btShowUpdateAvailable.setMaxWidth(-1);
			}
		}

		void updateFriendsInvitesBadge(Number nbrInvites) {

			// The badge is created lazily on the first non-zero count and is never removed. A
			// count of zero before that point adds nothing.
			if (_newFriendsInviteBadge == null) {
				if (nbrInvites.intValue() == 0) {
					return;
				}

				// Add the badge for the first time.
				_newFriendsInviteBadge = new Badge();
				// This puts the badge to the right of the tab's text.
				_friendTab.setContentDisplay(ContentDisplay.RIGHT);
				_friendTab.setGraphic(_newFriendsInviteBadge);

				FadeTransition fadeIn = new FadeTransition(Duration.millis(300), _newFriendsInviteBadge);
				fadeIn.setFromValue(0.0);
				fadeIn.setToValue(1.0);
				fadeIn.play();
			}

			// Once the badge exists, a count of zero hides it but leaves it attached. The fade-in
			// plays only on first creation.
			_newFriendsInviteBadge.setVisible(nbrInvites.intValue() > 0);
			_newFriendsInviteBadge.valueProperty().setValue(String.valueOf(nbrInvites));

		}


		@Subscribe
		public void onModuleSelected(DesktopAppEvents.BeforeModuleChangeEvent event) {
			// Ensure the module tab corresponding to the specified module is selected.
			for (AppModuleTab moduleTab : _moduleTabs) {
				// Modules are matched by identity, not equals.
				if (moduleTab.getModule() == event.getOpeningModule()) {
					// Selecting a tab fires the toggle group listener, which in turn notifies
					// _listener.
					moduleTab.setSelected(true);
				}
			}
		}

		@Subscribe
		public void onCollectionOpened(AppEvents.CollectionOpenedEvent event) {
			// The 500 ms delay runs the recent-collections refresh later, outside this event
			// handler.
			if (AppConfig.getConfigValues().multiColllectionsFeatureEnabled) {
				// Update recent collections list in hamburger menu
				UITimer.runLater(500, _hamburgerMenu::updateRecentCollectionsMenu);
			}

			// Tabs are enabled only on a successful open. A failed open leaves them as they were.
			if (event._success) {
				enableTabs(true);
			}
		}

		@Subscribe
		public void onCollectionClosing(AppEvents.CollectionAboutToCloseEvent event) {
			enableTabs(false);
		}

		@Subscribe
		public void onMultiCollectionFeatureToggledEvent(AppEvents.MultiCollectionFeatureToggledEvent event) {
			_hamburgerMenu.onMultiCollectionFeatureToggled(event._enabled);
		}

		/** When the app gets registered, the "buy" button is no longer useful */
		@Subscribe
		public void onAppRegistered(AppEvents.AppRegisteredEvent event) {
			if (_btBuy != null) {
				_headerButtons.getChildren().remove(_btBuy);
				_btBuy = null;
			}

			_hamburgerMenu.onAppRegistered();
		}
	}

	/**
	 * The update button is disabled and enabled together with the tabs.
	 */
	private void enableTabs(boolean enable) {
		_btShowUpdateAvailable.setDisable(!enable);
		for (AppModuleTab tab : _moduleTabs) {
			tab.setDisable(!enable);
		}
	}

	/**
	 * Interface allowing notifications on app module selection by the user.
	 */
	@FunctionalInterface
	interface IAppModuleSelectionListener {

		void onModuleSelected(IAppModule module);
	}

}
