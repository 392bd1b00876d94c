/*
 * Supplies a help tab whose panel is a placeholder label. Modules are ordered by comparing their
 * order-of-appearance values, and this one returns 1000.
 */
package com.teltevio.desktop.help;

import com.teltevio.desktop.IAppModule;
import com.teltevio.desktop.R;

import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * Help tab whose panel holds only a placeholder label. The panel is created on first request and
 * then reused.
 */
public class HelpModule implements IAppModule {
    private StackPane _rootPane;

    @Override
    public Pane getModulePanel() {
        if (_rootPane == null) {
            _rootPane = new StackPane(new Label("Help To Do"));
        }
        return _rootPane;
    }

    @Override
    public void onShowModule() {

    }

    @Override
    public void onHideModule() {

    }

    @Override
    public int getOrderOfAppearance() {
        // Lower values sort first in compareTo, so this tab comes after any module that returns
        // less than 1000.
        return 1000;
    }

    @Override
    public String getTabLabel() {
        return R.text("masterheader.help");
    }

    @Override
    public String getTabCssId() {
        return null;
    }

    @Override
    public int compareTo(IAppModule o) {
        // Integer.compare avoids the overflow that subtracting the two values could cause.
        return Integer.compare(getOrderOfAppearance(), o.getOrderOfAppearance());
    }
}
