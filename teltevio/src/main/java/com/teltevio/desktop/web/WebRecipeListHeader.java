/*
 * Header above the web search result list that keeps its search field and sort box in step with
 * the shared web recipe search model. Typing and sort choices are written to the model, and the
 * header registers on the web module event bus so model change events write keywords and sort back
 * into the controls. It offers only relevance and creation date sorting, and its view options menu
 * reuses the list and grid mode actions and the browser state owned by the web module controller.
 */
package com.teltevio.desktop.web;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.web.WebRecipeSearchModel;
import com.teltevio.commons.items.RecipeSortFields;
import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.rcpbrowser.BaseRecipeListHeader;
import com.teltevio.desktop.rcpbrowser.ListViewOptionsMenuButton;
import com.teltevio.desktop.rcpbrowser.SortComboBox;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;

/**
 * List header for web import
 */
public class WebRecipeListHeader extends BaseRecipeListHeader {

    /**
     * True only while the field's own listener pushes keywords to the model, so a change event
     * delivered during that call does not write the text back into the field being edited.
     */
    private boolean _blockEvent = false;

    public WebRecipeListHeader() {
        double topBottomPad = UIUtils.SP(7);
        setPadding(new Insets(topBottomPad, 0, topBottomPad, 0));
        enableToolbar(true);

        _searchField.textProperty().addListener((ChangeListener<String>) (observable,
                oldValue, newValue) -> {
            _blockEvent = true;
            AppComponents.getWebRecipesSearchModel().setKeywords(newValue);
            _blockEvent = false;
        });

        // Apply the selected sort option to the search model
        _sortCombo.setSelectionListener(sortOption -> {
            AppComponents.getWebRecipesSearchModel().setSortField(sortOption);
        });
        // Shows the model's sort until its first change event
        _sortCombo.syncSelection(AppComponents.getWebRecipesSearchModel().getSortField());
        AppComponents.getWebModuleEventBus().register(this);
    }

    @Subscribe
    public void onSearchModelChanged(WebRecipeSearchModel.WebSearchModelChangeEvent event) {
        if(!_blockEvent)
            _searchField.setText(event._searchModel.getKeywords());
        // The sort selection is synced on every event, even while keyword write-back is
        // suppressed.
        _sortCombo.syncSelection(event._searchModel.getSortField());
    }

    @Override
    protected SortComboBox createSortCombo() {
        return new SortComboBox(RecipeSortFields.Relevance, RecipeSortFields.CreationDate);
    }

    @Override
    protected ListViewOptionsMenuButton createListViewOptionsMenuButton() {
        // Needs the web module controller to have run init, since the browser state and mode
        // actions are created there.
        WebModuleUIController controller = JfxAppComponents.getWebModuleController();
        WebRecipesBrowserState browserState = controller.getBrowserState();
        BaseAction toListAction = controller.getSwitchToRecipeListModeAction();
        BaseAction toGridAction = controller.getSwitchToRecipeGridModeAction();

        // The grid option starts disabled; nothing in this header enables it.
        toGridAction.setDisabled(true);

        return new ListViewOptionsMenuButton(browserState, toListAction, toGridAction);
    }
}
