/*
 * Lays out the desktop window: a header of tabs on top and a stack of module panels in the center,
 * only one visible at a time. The constructor sorts the modules. init then builds the layout once,
 * shows the first module and places a collection-opening overlay over the center. Event-bus
 * subscribers drive the window through the collection lifecycle. Opening shows the feedback
 * overlay, and a failed open swaps it for an error overlay. A successful open enables the modules
 * and turns clipboard text into web navigation, and closing disables them again. layoutChildren
 * positions whichever overlay is current over the center region.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.services.ILicenceManager;
import com.teltevio.clientcore.synch.SyncEvents;
import com.teltevio.desktop.config.SyncConfigDialog;
import com.teltevio.desktop.controls.ConfirmDialog;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserController;
import com.teltevio.desktop.utils.UITimer;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Screen;
import javafx.stage.Window;

public class MainWindow extends BorderPane {
	/**
	 * Sorted in place in the constructor, so the caller's list is reordered too; after sorting,
	 * index 0 is the module init shows first.
	 */
	private List<IAppModule> _appModules;
	private StackPane _mainModuleContainer;
	/**
	 * Null until the first showAppModule call in init.
	 */
	private IAppModule _activeModule;
	/**
	 * Each overlay field is non-null exactly while that pane is a child of this window; the show
	 * and hide methods keep that pairing.
	 */
	private CollectionOpeningFeedbackPane _collectionOpeningFeedbackPane;
	private CouldNotOpenCollectionPane _couldNotOpenCollectionPane;

	public MainWindow(List<IAppModule> modules) {
		MainApp.printElapsedTimeinceLaunch("MainWindow - constructor");
		_appModules = modules;

		// Relies on IAppModule's natural ordering, which decides which module init shows first.
		Collections.sort(_appModules);
	}

	public void init() {
		// this lets JavaFX know that this pane corresponds to the "#mainwindow"
		// identifier in the CSS
		setId("mainwindow");

		// shrink the preferred size on small screens
		Rectangle2D screenSize = Screen.getPrimary().getVisualBounds();
		double prefHeight = 720;
		double prefWidth = 1280;
		// For example, a 1366x768 screen gives 1280x728, and a 1024x600 screen gives 1000x560; the
		// width drop is a fixed 1000, not derived from the screen.
		if (screenSize.getHeight() <= 768) {	prefHeight = screenSize.getHeight() - 40;}
		if (screenSize.getWidth() <= 1024) { prefWidth = 1000; }
		setPrefSize(prefWidth, prefHeight);

		MasterHeader masterHeader = new MasterHeader(_appModules);
		masterHeader.setTabSelectionListener(this::showAppModule);

		// main "content" pane. Each module's UI is added as a child of this
		// container.
		_mainModuleContainer = new StackPane();
		
		// disabled until a collection is opened
		_mainModuleContainer.setDisable(true);

		// Every panel is added up front but hidden; showAppModule toggles visibility instead of
		// swapping children, and unbounded max sizes let the StackPane stretch each panel.
		for (IAppModule module : _appModules) {
			final Region modulePane = module.getModulePanel();
			modulePane.setVisible(false);
			modulePane.setMaxWidth(Double.MAX_VALUE);
			modulePane.setMaxHeight(Double.MAX_VALUE);
			
			_mainModuleContainer.getChildren().add(modulePane);
		}

		setTop(masterHeader);

		setCenter(_mainModuleContainer);

		// onCollectionReady is delivered by the recipe-browser bus; the other subscribers use the
		// app bus.
		AppComponents.getAppEventBus().register(this);
		AppComponents.getRcpBrowserEventBus().register(this);
		updateTitle();
		
		// _activeModule is still null here, so this call always proceeds and no hide callback
		// fires.
		showAppModule(_appModules.get(0));

		
		// Deferred with runLater, so the first module's minimum width is read after init returns;
		// the stage minimum is that width plus 20 pixels.
		Platform.runLater(() -> {
			double minWidth = _appModules.get(0).getModulePanel().minWidth(-1) + 20;
			MainApp.get().getPrimaryStage().setMinWidth(minWidth);
		});
		
		// Added last, so the overlay is the last child and draws above the header and modules;
		// layoutChildren sizes it.
		showCollectionOpeningFeedbackPane();
	}

	public Window getWindow() {
		return getScene().getWindow();
	}

	public IAppModule getActiveModule() {
		return _activeModule;
	}

	// overlay components
	private void showCollectionOpeningFeedbackPane() {
		// Calling this while the pane is already shown adds nothing.
		if (_collectionOpeningFeedbackPane == null) {
			_collectionOpeningFeedbackPane = new CollectionOpeningFeedbackPane();
			getChildren().add(_collectionOpeningFeedbackPane);
		}
	}

	private void hideCollectionOpeningFeedbackPane() {
		if (_collectionOpeningFeedbackPane != null) {
			getChildren().remove(_collectionOpeningFeedbackPane);
			_collectionOpeningFeedbackPane = null;
		}
	}

	/**
	 * While the pane is shown, later failure events don't replace the one it was built from.
	 */
	private void showCouldNotOpenCollectionPane(AppEvents.CollectionOpenedEvent event) {
		if (_couldNotOpenCollectionPane == null) {
			_couldNotOpenCollectionPane = new CouldNotOpenCollectionPane(event);
			getChildren().add(_couldNotOpenCollectionPane);
		}
	}

	private void hideCouldNotOpenCollectionPane() {
		if (_couldNotOpenCollectionPane != null) {
			getChildren().remove(_couldNotOpenCollectionPane);
			_couldNotOpenCollectionPane = null;
		}
	}

	/**
	 * Builds name and short version, then the trial message when unregistered, then the collection
	 * directory when the multi-collection feature is on and a collection is open.
	 */
	private void updateTitle() {
		StringBuilder title = new StringBuilder();
		title.append(R.text("global.soft_name"));
		title.append(" ").append(AppConfig.LATEST_CODE_VERSION.toShortString());
		ILicenceManager lm = AppComponents.getLicenceManager();
		
		if (lm.isRegistered() == false) {
			title.append(" - ").append(lm.getTrialModeMessage());
		}
		
		if (AppConfig.getConfigValues().multiColllectionsFeatureEnabled &&
				AppComponents.getCollectionManager().isCollectionOpen()) {
			title.append(" - ");
			title.append(AppComponents.getCollectionManager().getCurrentCollectionDir());
		}
		
		// Requires MainApp.get() and its primary stage, which exist once MainApp.start has run.
		MainApp.get().getPrimaryStage().setTitle(title.toString());
	}

	// will show desired module and call onHideModule and onShowModule methods
	public void showAppModule(IAppModule module) {
		// Reselecting the active module is a no-op, so no callbacks or events fire twice.
		if (module == _activeModule) {
			return;
		}

		final Node modulePane = module.getModulePanel();
		// toggle visibility
		for (Node pane : _mainModuleContainer.getChildren()) {
			// Matches by identity against the chosen module's panel.
			pane.setVisible(pane == modulePane);
		}

		// Order matters: the old module is hidden first, then BeforeModuleChangeEvent,
		// onShowModule and AfterModuleOpenedEvent; on the first call closingModule is null in both
		// events.
		IAppModule closingModule = _activeModule;
		_activeModule = module;

		if (closingModule != null) {
			closingModule.onHideModule();
		}

		AppComponents.getAppEventBus().post(new DesktopAppEvents.BeforeModuleChangeEvent(closingModule, _activeModule));
		_activeModule.onShowModule();
		AppComponents.getAppEventBus().post(new DesktopAppEvents.AfterModuleOpenedEvent(closingModule, _activeModule));
	}

	@Subscribe
	public void onApplicationReady(AppEvents.ApplicationReadyEvent e) {
		// pause clipboard monitoring while the window has focus
		getWindow().focusedProperty().addListener((observable, oldValue, hasFocus) -> {
			if (hasFocus) {
				ClipboardMonitor.pause();
			} else {
				ClipboardMonitor.start();
			}
		});
	}

	@Subscribe
	public void onCollectionOpening(AppEvents.CollectionOpeningEvent event) {
		hideCouldNotOpenCollectionPane();
		showCollectionOpeningFeedbackPane();
	}

	@Subscribe
	public void onCollectionOpened(AppEvents.CollectionOpenedEvent event) {
		updateTitle();

		// On success the modules are enabled, but the feedback overlay stays until the recipe
		// collection ready event arrives.
		if (event._success) {
			_mainModuleContainer.setDisable(false);
			ClipboardMonitor.init();
			// Clipboard text is used as a URL: the stage is iconified, restored after 100 ms to
			// bring it forward, then the web module is shown and navigates there.
			ClipboardMonitor.setListener(text -> {
				// iconify then restore the stage to bring it to the front
				MainApp.get().getPrimaryStage().setIconified(true);

				UITimer.runLater(100, () -> {
					MainApp.get().getPrimaryStage().setIconified(false);
					MainApp.get().getPrimaryStage().toFront();

					showAppModule(JfxAppComponents.getWebModule());
					JfxAppComponents.getWebModuleController().gotoUrl(text, true);
				});
			});
		} else {
			hideCollectionOpeningFeedbackPane();
			showCouldNotOpenCollectionPane(event);
		}
	}

	@Subscribe
	public void onCollectionReady(RecipeBrowserController.RecipeCollectionReadyEvent event) {
		hideCollectionOpeningFeedbackPane();
	}

	@Subscribe
	public void onCollectionClosingEvent(AppEvents.CollectionAboutToCloseEvent event) {
		// deactivate Main window
		_mainModuleContainer.setDisable(true);
	}

	@Subscribe
	public void onCollectionClosed(AppEvents.CollectionClosedEvent event) {
		updateTitle();
		// Stops clipboard-driven navigation while no collection is open.
		ClipboardMonitor.pause();
		
	}

	@Subscribe
	public void onSyncCompletedEvent(SyncEvents.SyncCompletedEvent event) {
		if (event.getError() != null) {
			// Only credential failures and an account switch lead to a dialog; every other error
			// is ignored here.
			switch (event.getError()) {
			case SYNCH_CREDENTIALS_REQUESTED:
			case AUTHENTICATION_FAILED: {
				final SyncConfigDialog dlg = new SyncConfigDialog(JfxAppComponents.getMainWindow().getWindow());
				dlg.openDialog();
				break;
			}
			case NEED_ACCOUNT_SWITCH_CONFIRMATION: {
				confirmSyncAccountSwitch();
				break;
			}
			case SYNCH_ALREADY_IN_PROGRESS_ON_SERVER: {
				break;
			}
			case UNCONFIRMED_FIRST_COLLECTION_SYNCH: {
				break;
			}
			default: break;
			}
		}
	}

	private void confirmSyncAccountSwitch() {
		String email1, email2;
		try {
			// Compares the collection's stored sync email with the configured credentials' email;
			// a failure reading either shows a generic error and aborts.
			email1 = AppComponents.getCollectionConfig().get("SYNC_EMAIL");
			email2 = AppConfig.getConfigValues().synchCredentials.getEmail();
		} catch (Exception e) {
			ErrorHandler.get().showGenericErrorMessage(e);
			return;
		}

		// Two columns: text labels in column 0 and bold emails in column 1, with row 0 for the
		// collection's account and row 1 for the configured one.
		GridPane grid = new GridPane();
		grid.setHgap(UIUtils.DEFAULT_PADDING / 2);
		grid.setVgap(UIUtils.DEFAULT_PADDING);
		grid.setPrefWidth(500);

		grid.add(new Label(R.text("accountswitch.txt1")), 0, 0);

		Label label = new Label(R.text("accountswitch.txt2"));
		grid.add(label, 0, 1);
		label = new Label(email1);
		label.getStyleClass().add("bold");
		grid.add(label, 1, 0);
		label = new Label(email2);
		label.getStyleClass().add("bold");
		grid.add(label, 1, 1);

		// email1 fills a format placeholder in accountswitch.txt3, if the text has one.
		ConfirmDialog dlg = ConfirmDialog.createForStyledMessage(600).appendStyledMessage(R.text("accountswitch.head") + "\n\n", "h1")
				.appendNode(grid).appendStyledMessage(String.format("\n\n" + R.text("accountswitch.txt3"), email1), "");

		dlg.setOkButtonText(R.text("global.continue"));
		dlg.setCancelButtonText(R.text("global.cancel"));

		// Only OK resets local sync metadata and restarts sync; cancel changes nothing.
		if (dlg.openDialog() == StandardDialog.DialogResult.OK) {
			try {
				AppComponents.getSynchService().resetLocalSyncMetaData();
				AppComponents.getSynchService().startSynch();
			} catch (Exception e) {
				ErrorHandler.get().showGenericErrorMessage(e);
			}
		}
	}

	@Subscribe
	public void onAppRegistered(AppEvents.AppRegisteredEvent event) {
		updateTitle();
	}

	@Override
	protected void layoutChildren() {
		// The overlays are plain children outside the BorderPane slots, so they are placed here
		// after normal layout. The feedback pane wins if both overlays exist, and it is sized to
		// the center's bounds.
		super.layoutChildren();
		// Positions the overlay pane over the center area.

		Pane overlayPane = null;
		if (_collectionOpeningFeedbackPane != null) {
			overlayPane = _collectionOpeningFeedbackPane;
		} else if (_couldNotOpenCollectionPane != null) {
			overlayPane = _couldNotOpenCollectionPane;
		}

		if (overlayPane != null) {
			Node center = getCenter();
			final Bounds bounds = center.getBoundsInParent();
			layoutInArea(overlayPane, bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight(), 0, HPos.CENTER,
					VPos.CENTER);
		}
	}
}
