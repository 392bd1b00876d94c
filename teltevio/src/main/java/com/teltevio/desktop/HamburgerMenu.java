/*
 * Builds the drop-down of a menu button holding app-wide commands: sync, an optional group of
 * collection commands, a licence entry for unregistered installs, configuration, about and quit.
 * The collection group is kept in one list, so it can be inserted or removed as a unit. Its
 * insertion point is found from the sync separator, which must already be in the drop-down. The
 * licence pair exists only if the app was unregistered at build time, and onAppRegistered takes it
 * out later.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.desktop.controls.CDRMenuButton;
import com.teltevio.desktop.utils.ActionUtils;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.text.Text;

import org.controlsfx.control.action.Action;

class HamburgerMenu extends CDRMenuButton {
	private Menu _recentCollectionsMenu;
	/**
	 * Holds create, open, the recent submenu and a trailing separator, in that order. Because the
	 * group lives in one list, add and remove always move all four items together.
	 */
	private final List<MenuItem> _multiCollectionsMenuItems;
	private final MenuItem _syncNowSeparator;
	private MenuItem _enterLicenceSeparator;
	private MenuItem _enterLicenceItem;
	
	public HamburgerMenu() {
        getStyleClass().addAll("tabicon", "hamburger");

        Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.MENU, "24px");
        setGraphic(icon);
        MenuItem syncNowItem = ActionUtils.createMenuItem(GlobalActions.SYNC_NOW_ACTION, "18px");
        _syncNowSeparator = new SeparatorMenuItem();

        MenuItem configurationItem = ActionUtils.createMenuItem(GlobalActions.CONFIGURE_APP_ACTION, "18px");
        MenuItem aboutItem = ActionUtils.createMenuItem(GlobalActions.ABOUT_ACTION, "18px");
        MenuItem quitItem = new MenuItem(R.text("global.quit"));
        quitItem.setOnAction(e -> MainApp.get().quitApplication());
        
        _multiCollectionsMenuItems = new ArrayList<>(4);
        _multiCollectionsMenuItems.add(ActionUtils.createMenuItem(GlobalActions.CREATE_NEW_COLLECTION_ACTION, "18px"));
        _multiCollectionsMenuItems.add(ActionUtils.createMenuItem(GlobalActions.SELECT_COLLECTION_TO_OPEN_ACTION, "18px"));
        _recentCollectionsMenu = new Menu(R.text("masterheader.recent"));
        _multiCollectionsMenuItems.add(_recentCollectionsMenu);
        _multiCollectionsMenuItems.add(new SeparatorMenuItem());
        
        // The sync item and its separator go in first because addMultiCollectionsMenuItems looks
        // up the separator. If the separator were absent, indexOf would return -1 and the group
        // would land at index 0.
        getDropDownMenu().getItems().addAll(syncNowItem, _syncNowSeparator);

        if (AppConfig.getConfigValues().multiColllectionsFeatureEnabled)
            addMultiCollectionsMenuItems();
        
        if (!AppComponents.getLicenceManager().isRegistered()) {
        	_enterLicenceItem = ActionUtils.createMenuItem(GlobalActions.ENTER_LICENCE_ACTION, "18px");
        	_enterLicenceSeparator = new SeparatorMenuItem();
        	getDropDownMenu().getItems().addAll(_enterLicenceItem, _enterLicenceSeparator);
        }
        
        getDropDownMenu().getItems().addAll(configurationItem, aboutItem, new SeparatorMenuItem(), quitItem);
	}
	
	/**
	 * Inserts the group right after the sync separator. With the drop-down holding [sync,
	 * separator], the separator is at index 1, so the four items take indexes 2 to 5 and every
	 * later item follows them.
	 */
	private void addMultiCollectionsMenuItems() {
		int ndx = getDropDownMenu().getItems().indexOf(_syncNowSeparator);
		getDropDownMenu().getItems().addAll(ndx+1, _multiCollectionsMenuItems);
	}
	
	private void removeMultiCollectionsMenuItems() {
		getDropDownMenu().getItems().removeAll(_multiCollectionsMenuItems);
	}

	/**
	 * Null fields mean the menu was built while the app was already registered, so there is
	 * nothing to remove.
	 */
	public void onAppRegistered() {
		if (_enterLicenceItem == null || _enterLicenceSeparator == null)
			return;
		getDropDownMenu().getItems().remove(_enterLicenceSeparator);
		getDropDownMenu().getItems().remove(_enterLicenceItem);
	}
	
	@Subscribe
	void onMultiCollectionFeatureToggled(boolean active) {
		if (active)
			{
			if (_recentCollectionsMenu.getParentMenu() == null)
				addMultiCollectionsMenuItems();
			}
		else
			removeMultiCollectionsMenuItems();
	}

	/**
	 * Rebuilds the submenu from scratch on each call. It adds one item per configured path, each
	 * opening that collection, or a single disabled placeholder when the list is empty.
	 */
	public void updateRecentCollectionsMenu() {
		_recentCollectionsMenu.getItems().clear();
		List<String> recentCollections= AppConfig.getConfigValues().recentCollectionsPath;
		if (recentCollections.size() > 0) {
			for (String collectionDir : recentCollections) {
				Action recentCollectionAction = new GlobalActions.OpenCollectionAction(collectionDir);
				MenuItem recentCollectionItem = ActionUtils.createMenuItem(recentCollectionAction);
				_recentCollectionsMenu.getItems().add(recentCollectionItem);
			}	
		}
		else {
			MenuItem noRecentCollection = new MenuItem(R.text("masterheader.none"));
			noRecentCollection.setDisable(true);
			_recentCollectionsMenu.getItems().add(noRecentCollection);
		}
	}
}
