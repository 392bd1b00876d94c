/*
 * Builds the web module's recipe area, holding a grid view and a list view configured from the
 * controller's browser state and page loader. The constructor sets up the list view: web-recipe
 * thumbnails, a site-name info line and drag turned off. It then adds both views, picks the mode
 * from the browser state and subscribes to web module events. Search results and selection changes
 * are forwarded only to the currently active view.
 */
package com.teltevio.desktop.web;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.web.IWebModuleEventBus;
import com.teltevio.clientcore.web.WebModuleEvents;
import com.teltevio.commons.websearch.WebRecipe;
import com.teltevio.commons.websearch.Website;
import com.teltevio.desktop.rcpbrowser.BaseRecipeListViewContainer;
import com.teltevio.desktop.rcpbrowser.RecipeGridView;
import com.teltevio.desktop.rcpbrowser.RecipeListCellPane;
import com.teltevio.desktop.rcpbrowser.RecipeListView;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

/**
 * Container combining the grid and list views that we can switch from
 */
public class WebRecipesListViewsContainer extends BaseRecipeListViewContainer {
    private WebModuleUIController _webModuleUIController;
    private final IWebModuleEventBus _eventBus;

    public WebRecipesListViewsContainer(WebModuleUIController controller) {
        _webModuleUIController = controller;
        _browserState = controller.getBrowserState();
        _eventBus = AppComponents.getWebModuleEventBus();
        // The thumbnail provider returns null for recipes without a main picture; any other recipe
        // is cast to WebRecipe, so this view must only be fed web recipes.
        RecipeListView.RecipeListViewConfig listViewConfig = new RecipeListView.RecipeListViewConfig(_browserState, RecipeListView.RecipeType.WEB, recipe -> {
            if (!recipe.hasMainPicture()) {
                return null;
            }
            WebRecipe frecipe = (WebRecipe)recipe;
            return _webModuleUIController.getConfig().getRecipePictureThumbnail(frecipe);
        });
        listViewConfig.setEnableDrag(false);
        listViewConfig.setPageLoader(controller.getPageLoader());
        // The bookmark icon is shown only in the WEB_LARGE_HEIGHT layout and is created once per
        // renderer, then reused; other layouts clear it. The text falls back to an empty string
        // when the site id is not in the website list, so a reused renderer never keeps the
        // previous recipe's site name.
        listViewConfig.setCustomInfoRenderer((item, renderer, layout) ->{
            int idSite = ((WebRecipe)item).getIdSite();
            Website site = _webModuleUIController.getWebsiteList().getSite(idSite);
            if (layout == RecipeListCellPane.Layouts.WEB_LARGE_HEIGHT) {
                if (renderer.getGraphic() == null) {
                    renderer.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.BOOKMARK_OUTLINE, "18px"));
                }
            }
            else {
                renderer.setGraphic(null);
            }
            if (site != null) {
                renderer.setText(site.getName());
            }
            else {
                renderer.setText("");
            }
        });

        _listView = new RecipeListView(listViewConfig);
        _gridView = new RecipeGridView();
        getChildren().addAll(_gridView.getNode(), _listView.getNode());
        setListViewMode(_browserState.getGridMode());
        // Registration comes last, after both views exist and the mode is applied, so event
        // handlers only ever see a fully built container.
        _eventBus.register(this);
    }

    @Subscribe
    public void onRecipeQueryResultReceived(WebModuleEvents.SearchResultReceivedEvent event) {
        // Only push the result if a view is currently active
        if (_activeView != null) {
            _activeView.setRecipeQueryResult(event.getResult());
        }
    }

    @Subscribe
    public void onRecipeSelectionEvent(WebModuleEvents.RecipeSelectedEvent event) {
        // The event carries no recipe here; the active view re-reads the selection itself.
        if (_activeView != null) {
            _activeView.syncRecipeSelection();
        }
    }

}
