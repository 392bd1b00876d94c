/*
 * Docked main panel of the recipe browser. The constructor only styles the pane, so init must then
 * be called once to build the children. Those are the recipe explorator on the left, a center
 * column with the list header, the search header and the list views, and the recipe pager on the
 * right. All of them get the app bus and the controller's browser event bus. Last, init ties the
 * viewer-showing flag in the controller's state to the visibility of the right pane.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.desktop.controls.DockPane;
import com.teltevio.desktop.rcpbrowser.explorator.RecipeExplorator;
import com.teltevio.desktop.rcpbrowser.viewer.AbstractRecipeViewPager;
import com.teltevio.desktop.rcpbrowser.viewer.BrowserRecipeViewPager;
import com.teltevio.desktop.utils.UIUtils;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class RecipeBrowserPanel extends DockPane {

    private AbstractRecipeViewPager _recipePager;




    public RecipeBrowserPanel() {
        super(true, false, false);
        getStyleClass().add("recipeBrowserPanel");
        setMaxHeight(Double.MAX_VALUE);
    }

    public void init(RecipeBrowserController recipeBrowserController) {

        // EXPLORATOR
        RecipeExplorator recipeExplorator = new RecipeExplorator();
        recipeExplorator.setMinWidth(UIUtils.SP(200));
        recipeExplorator.setPrefWidth(UIUtils.SP(280));

        //RecipeViewer
        IAppEventBus appEventBus = AppComponents.getAppEventBus();
        IRcpBrowserEventBus rcpBrowserEventBus = recipeBrowserController.getRcpBrowserEventBus();

        _recipePager = new BrowserRecipeViewPager(appEventBus, rcpBrowserEventBus);
        _recipePager.setPrefWidth(UIUtils.SP(460));
        _recipePager.setMinWidth(UIUtils.SP(360));

        //Search header
        RecipeListHeader recipeListHeader = new RecipeListHeader(appEventBus, rcpBrowserEventBus);
        SearchHeader searchHeader = new SearchHeader(appEventBus, rcpBrowserEventBus);

        // Gives the explorator's new button the same height as the search field so the two line
        // up.
        recipeExplorator.getNewButton().prefHeightProperty().bind(recipeListHeader.getSearchField().heightProperty());

        //Recipe List
        RecipeListViewsContainer recipeList = new RecipeListViewsContainer(rcpBrowserEventBus, appEventBus, recipeBrowserController.getState());
        recipeList.setPrefHeight(UIUtils.SP(300));

        VBox.setVgrow(recipeListHeader, Priority.NEVER);
        VBox.setVgrow(searchHeader, Priority.NEVER);
        // Only the list takes extra vertical space; both headers keep their preferred height.
        VBox.setVgrow(recipeList, Priority.ALWAYS);

        //Root Layout pour la liste
        VBox rootCenterList = new VBox();
        rootCenterList.getChildren().addAll(recipeListHeader, searchHeader, recipeList);
        setChilds(recipeExplorator, rootCenterList, _recipePager, null);

        //-----------------------
        // Bindings
        //-----------------------

        recipeBrowserController.getState().recipeViewerShowingProperty().bindBidirectional(rightPaneVisibleProperty());
    }

}
