package com.teltevio.desktop.rcpeditor;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * Tab pane that reacts to vertical space to become expandable or not.
 */
public class ReactiveTabPane extends VBox {

    /**
     * TabPane used by default as container of all expandable panes
     */
    private TabPane _tabPane;

    /**
     * Kept in insertion order, which is the order tabs are tried for expansion.
     */
    private List<DetachableTab> _detachableTabs;
    private SimpleBooleanProperty _hasExpandedTabProperty;
    private static final PseudoClass _hasExpandedTabPseudoState = PseudoClass.getPseudoClass("hasExpandedTab");
    private static final PseudoClass _isFirstExpandedTabPseudoState = PseudoClass.getPseudoClass("firstExpandedTab");
    private boolean _layoutPanesInProgress = false;
    /**
     * -1 never equals a real height, so the first call always lays out.
     */
    private double _lastLayoutForHeight = -1;

    public ReactiveTabPane() {
        _detachableTabs = new ArrayList<>(5);
        _hasExpandedTabProperty = new SimpleBooleanProperty(false);

        _tabPane = new TabPane();
        _tabPane.getStyleClass().add("reactive-tab-pane");
        _tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        _hasExpandedTabProperty.addListener((observable, oldValue, hasExpandedTab) -> _tabPane.pseudoClassStateChanged(
                _hasExpandedTabPseudoState, hasExpandedTab));
        getChildren().add(_tabPane);

        heightProperty().addListener((observable, oldValue, newValue) -> {
            // Restructuring is deferred out of the height notification, so children change outside
            // the current layout pass.
            Platform.runLater(() -> {
                // Check if we're not already excuting this method or else we might create an infinite loop
                if (_layoutPanesInProgress)
                    return;

                _layoutPanesInProgress = true;
                layoutPanes();
                _layoutPanesInProgress = false;
            });
        });
    }


    /**
     * Add a tab and allow it to expand or not if possible
     *
     * @param label label to display inside the tab
     * @param pane content to display inside the tab
     * @param expandableTab false means it will never be expandable, true means it might expand when space is available
     *                      in case another tab was expandable before it
     */
    public void addTab(final String label,
                       final Pane pane,
                       final boolean expandableTab) {
        DetachableTab detachableTab = new DetachableTab(new Tab(label, pane), expandableTab);
        _detachableTabs.add(detachableTab);
        pane.getStyleClass().add("expandable-tab-content");

        _tabPane.getTabs().add(detachableTab._tab);
    }


    /**
     * Expands tabs top to bottom while they fit. Only if none expanded does it collapse tabs
     * bottom to top while they no longer fit.
     */
    private void layoutPanes() {
        // Aliases for heights
        double paneHeight = getHeight();

        // If we've already resized for that specific height, we won't do anything
        if (_lastLayoutForHeight == paneHeight)
            return;

        // Keep this information for next pass
        _lastLayoutForHeight = paneHeight;

        // If page's height is not 1 or above, we won't know the size of the pane,
        // thus won't resize the pane
        if (paneHeight < 1)
            return;

        // Add some padding between bottom of the tab view and bottom of the flow pane
        paneHeight += -8;

        // Calculated per batch to reduce expensive calls to height calculation in contiguous flows
        double tabPaneHeight = _tabPane.prefHeight(-1);
        boolean stopLayout = false; // Set once there is no more room
        boolean hasDoneExpansion = false; // true if we unattached some panes from tab pane
        boolean hasDoneCollapse = false;
        double expandedHeight = 0; // Sum of preferred heights of contents already expanded

        // Start top to bottom; we can add as long we have empty space
        for (int ndx = 0; ndx < _detachableTabs.size() && !stopLayout; ndx++) {
            DetachableTab tab = _detachableTabs.get(ndx);
            // A non-expandable tab ends expansion, so no tab after it ever expands.
            if (!tab._isExpandable) {
                stopLayout = true;
            }
            else if (tab._tab == null) {
                // Already expanded
                expandedHeight += tab._tabContent.prefHeight(-1);
            }
            else {
                double currentPanePrefHeight = tab._tabContent.prefHeight(-1);
                if (tabPaneHeight == -1)
                    tabPaneHeight = _tabPane.prefHeight(-1);

                // We can add this one
                if (expandedHeight + currentPanePrefHeight + tabPaneHeight < paneHeight) {
                    tab.detachFromTabPane();

                    int addAtNdx = getChildren().size() - 1;
                    if (ndx == 0)
                        tab._tabContent.pseudoClassStateChanged(_isFirstExpandedTabPseudoState, true);

                    // Insert the content just above the tab pane, which is always the last child
                    getChildren().add(addAtNdx, tab._tabContent);

                    // Ask the layout of this structure later to know new sizes and correctly prolong layouting
                    tabPaneHeight = -1;
                    hasDoneExpansion = true;
                    expandedHeight += currentPanePrefHeight;
                }
                else
                    stopLayout = true;
            }
        }

        // Do the reverse for the collapsing way, from bottom to top,
        // only if we haven't unattached some panes
        if (!hasDoneExpansion) {
            stopLayout = false;
            tabPaneHeight = -1;
            // Unlike expansion, non-expandable tabs are skipped here rather than ending the loop.
            for (int ndx = _detachableTabs.size() - 1; ndx >= 0 && !stopLayout; ndx--) {
                DetachableTab tab = _detachableTabs.get(ndx);
                if (!tab._isExpandable)
                    continue;
                else if (tab._tab == null) {
                    if (tabPaneHeight == -1)
                        tabPaneHeight = _tabPane.prefHeight(-1);
                    double currentPanePrefHeight = tab._tabContent.prefHeight(-1);
                    if (expandedHeight + tabPaneHeight > paneHeight) {

                        // Remove from extra column
                        getChildren().remove(tab._tabContent);

                        // Add tab to tab pane
                        tab.reattachToTabPane();

                        if (ndx == 0) {
                            tab._tabContent.pseudoClassStateChanged(_isFirstExpandedTabPseudoState, false);
                        }

                        // Ask the layout of this structure later to know new sizes and correctly prolong layouting
                        tabPaneHeight = -1;
                        hasDoneCollapse = true;
                        expandedHeight -= currentPanePrefHeight;
                    }
                    else
                        stopLayout = true;
                }
            }
        }

        boolean hasExpandedTab = false;
        for (DetachableTab detTab : _detachableTabs) {
            if (detTab._tab == null) {
                hasExpandedTab = true;
                break;
            }
        }

        // The listener in the constructor mirrors this into the hasExpandedTab pseudo class.
        _hasExpandedTabProperty.set(hasExpandedTab);

        // If there is tab in this list, then reselect it, because maybe we just added a new one so let's make things
        // clean
        if ((hasDoneCollapse || hasDoneExpansion) && _tabPane.getTabs().size() > 0)
            _tabPane.getSelectionModel().select(0);
    }

    private class DetachableTab {

        DetachableTab(Tab tab, boolean expandable) {
            _tabLabel = tab.getText();
            _tabContent = tab.getContent();
            _tab = tab;
            _isExpandable = expandable;
        }

        void detachFromTabPane() {

            if (_tab == null)
                return;

            // After this, the tab exists only as a child of this VBox.
            _tabPane.getTabs().remove(_tab);

            // Tabs can't exist in two different places at the same time, so no problem setting null here
            _tab.setContent(null);
            _tab = null;
        }

        void reattachToTabPane()
        {
            if (_tab != null)
                return;

            _tab = new Tab(_tabLabel, _tabContent);
            // Inserted at index 0. Collapsing runs bottom to top, so upper tabs end up in front
            // and the original order is kept.
            _tabPane.getTabs().add(0, _tab);
        }

        String _tabLabel;
        Node _tabContent;
        boolean _isExpandable;
        Tab _tab; // stays null if tab is expanded
    }
}
