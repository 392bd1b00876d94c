/*
 * Plugs the friends tab into the app's module system. The view is created on the first
 * getModulePanel call. The first show initializes the shared controller with that view, and later
 * shows only notify the controller. Hiding forwards to the view's recipe browser pane.
 */
package com.teltevio.desktop.friends;

import com.teltevio.desktop.IAppModule;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;

import javafx.scene.layout.Region;

public class FriendsModule implements IAppModule {
    private boolean _initialized = false;
    private FriendsModuleView _moduleView;

    public FriendsModule() {
    }

    @Override
    public Region getModulePanel() {
        if(_moduleView == null) {
            _moduleView = new FriendsModuleView();
        }
        return _moduleView;
    }

    @Override
    public void onShowModule() {
        // Relies on getModulePanel having run first; otherwise a null view is passed to init, and
        // onHideModule would fail the same way.
        if (!_initialized) {
            _initialized = true;
            FriendsModuleUIController moduleController = JfxAppComponents.getFriendsModuleController();
            moduleController.init(_moduleView);
        }
        else
            JfxAppComponents.getFriendsModuleController().onShowModule();
    }

    @Override
    public void onHideModule() {
        _moduleView.getFriendsRecipesBrowserPane().onHideModule();
    }

    @Override
    public int getOrderOfAppearance() {
        return 4;
    }

    @Override
    public String getTabLabel() {
        return R.text("masterheader.tab.friends");
    }

    @Override
    public String getTabCssId() {
        return null;
    }

    /**
     * Sorts modules by order of appearance, so this module (4) sorts before one with order 5.
     */
    @Override
    public int compareTo(IAppModule o) {
        // Two modules with the same order compare as equal.
        return Integer.compare(this.getOrderOfAppearance(), o.getOrderOfAppearance());
    }
}
