/*
 * Adapts a recipe browser controller to the app module contract. The module's region is the
 * controller's browser panel, which is initialized once, on the first show, with the controller
 * itself. Modules are ranked by a fixed order value, and the tab gets a CSS id and a label looked
 * up by key.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.desktop.IAppModule;
import com.teltevio.desktop.R;

import javafx.scene.layout.Region;

public class RecipeBrowserAppModule implements IAppModule {

    private RecipeBrowserController _recipeBrowserControler;
    private boolean _loaded = false;

    public RecipeBrowserAppModule(RecipeBrowserController recipeBrowserControler)
    {
        _recipeBrowserControler = recipeBrowserControler;
    }

    @Override
    public Region getModulePanel() {
        return _recipeBrowserControler.getBrowserPanel();
    }

    @Override
    public void onShowModule() {
        // Le panneau n'est initialisé qu'au premier affichage
        if( !_loaded )
        {
            _loaded = true;
            _recipeBrowserControler.getBrowserPanel().init(_recipeBrowserControler);
        }
    }

    /**
     * Hiding leaves the panel and the loaded flag as they are, so showing the module again does
     * not reinitialize it.
     */
    @Override
    public void onHideModule() {

    }

    @Override
    public int getOrderOfAppearance() {
        // compareTo orders modules by this value, with lower values first.
        return 1;
    }

    @Override
    public int compareTo( IAppModule module) {
        // With this module at 1 and another at 2, Integer.compare returns -1, so this module sorts
        // first.
        return Integer.compare(getOrderOfAppearance(), module.getOrderOfAppearance());
    }

    @Override
    public String getTabCssId() {
        return "maintab-recipes";
    }

    @Override
    public String getTabLabel() {
        return R.text("masterheader.tab.myrecipes");
    }
}
