/*
 * Drives the web import screen: it wires toolbar buttons and the URL bar to the embedded browser,
 * fetches the web search setup data from the server, and reacts to events from the module's event
 * bus. The constructor registers the controller on that bus, and init must run afterwards to build
 * the actions, initialise the view and bind its controls; the subscriber methods use fields that
 * only init assigns. Navigation enters through gotoUrl, the URL bar or messages from the search
 * home page, and each can end in a page load, a search or an automatic import that fills the
 * recipe editor. Paging and thumbnail URLs depend on the server-supplied WebModuleConfig.
 */
package com.teltevio.desktop.web;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.web.IWebModuleEventBus;
import com.teltevio.clientcore.web.WebModuleEvents;
import com.teltevio.clientcore.web.WebSearchClient;
import com.teltevio.clientcore.web.WebsiteList;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.utils.JSon;
import com.teltevio.commons.utils.JSonRPCResult;
import com.teltevio.commons.websearch.WebRecipe;
import com.teltevio.commons.websearch.WebSearchInitResponseData;
import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.rcpbrowser.RecipeListView;
import com.teltevio.desktop.rcpeditor.EditedRecipeModel;
import com.teltevio.desktop.utils.ActionUtils;
import com.teltevio.desktop.utils.UITimer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.escape.Escaper;
import com.google.common.eventbus.Subscribe;
import com.google.common.net.UrlEscapers;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.scene.control.TextField;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;
import org.controlsfx.control.action.Action;

/**
 * Primary controller for the web import UI.
 *
 */
public class WebModuleUIController extends BaseWebImportController {

    /**
     * Accepts only absolute URLs with the http or https scheme, so text such as example.com
     * without a scheme counts as invalid and is sent to a search instead.
     */
    private final UrlValidator _urlValidator;
    private ImportAction _importAction;
    private ToggleSearchAction _toggleSearchAction;
    private ToggleWebRecipeListViewModeAction.SwitchToRecipeListModeAction _switchToRecipeListModeAction;
    private ToggleWebRecipeListViewModeAction.SwitchToRecipeGridModeAction _switchToRecipeGridModeAction;
    private WebRecipesBrowserState _browserState;
    private WebsiteList _websiteList;
    private IWebModuleEventBus _eventBus;
    /**
     * URL requested through gotoUrl before the browser pane existed; the delayed start in init
     * loads it instead of the home page and then clears it.
     */
    private String _pendingUrl;
    /**
     * Stays null until the initial-data web call succeeds; the pager and thumbnail URLs read it.
     */
    private WebModuleConfig _config;

    // Pager
    private RecipeListView.IPageLoader  _pageLoader = itemNdx -> {
        // Rounds the requested item down to the start of its page: with a page size of 20, item 45
        // gives page 2 and a load starting at index 40, so the model fetches whole pages.
        int pageNdx = itemNdx / _config._pageSize;
        int loadFromNdx = pageNdx * _config._pageSize;
        AppComponents.getWebRecipesSearchModel().setFromNdx(loadFromNdx);
    };

    /**
     * Registers on the bus at once, so subscriber methods can be called from then on; the
     * validator is built here because both gotoUrl and the URL bar need it.
     */
    public WebModuleUIController(IWebModuleEventBus eventBus, IWebModuleLayout view) {
        _eventBus = eventBus;
        _eventBus.register(this);
        _view = view;
        _urlValidator = new UrlValidator(new String[]{"http", "https"});
    }

    public IWebModuleLayout getView() {
        return _view;
    }

    @Override
    public void init() {
        // The base init runs before the bindings below, which use _openEditorAction and
        // _documentIsLoading, fields not declared in this class.
        super.init();
        _browserState = new WebRecipesBrowserState();
        _importAction = new ImportAction();
        // Import stays disabled until a location change event reports a page that is not one of
        // the portal or Google pages.
        _importAction.setDisabled(true);
        _toggleSearchAction = new ToggleSearchAction();
        _switchToRecipeListModeAction = new ToggleWebRecipeListViewModeAction.SwitchToRecipeListModeAction();
        _switchToRecipeGridModeAction = new ToggleWebRecipeListViewModeAction.SwitchToRecipeGridModeAction();

        _view.init();

        WebModuleToolbar webImportToolbar = _view.getMainToolbar();
        WebBrowserPane.BrowserNavToolbar browserToolbar = webImportToolbar.getBrowserNavToolbar();
        EditedRecipeModel model = _view.getRecipeEditor().getRecipeModel();

        ActionUtils.setButtonAction(webImportToolbar.getOpenEditorButton(), _openEditorAction);
        ActionUtils.setButtonAction(webImportToolbar.getToggleSearchButton(), _toggleSearchAction);
        ActionUtils.setButtonAction(webImportToolbar.getImportButton(), _importAction);

        ActionUtils.setButtonAction(browserToolbar.getBackButton(), _view.getWebBrowserPane().getBackAction());
        ActionUtils.setButtonAction(browserToolbar.getForwardButton(), _view.getWebBrowserPane().getForwardAction());
        // Pressing Enter in the URL bar either loads the text as a URL or searches for it.
        browserToolbar.getUrlBar().setOnAction(this::onUrlBarTextChanged);
        // The progress spinner is visible exactly while _documentIsLoading is true.
        browserToolbar.getProgressIndicator().visibleProperty().bind(_documentIsLoading);

        initCaptureFieldsActions(model);

        // Get remote websites info
        AppComponents.getHttpClient().callWebApiAsync("/webapi/get_websearch_initial_data", new HashMap<>(),
                result -> {
                    JSonRPCResult jsonResponse = (JSonRPCResult)result;
                    // On success the response supplies the image base URL, page size and website
                    // list; the search client is initialised only after these are stored, and the
                    // UI is enabled last. On failure the error is shown and the UI disabled,
                    // leaving _config and _websiteList null.
                    if(jsonResponse.isSuccess()) {
                        WebSearchInitResponseData response = JSon.fromJson(jsonResponse.getJson(), WebSearchInitResponseData.class);
                        _config = new WebModuleConfig(response.getImagesLocation(), response.getPageSize());
                        _websiteList = new WebsiteList(response.getWebsites(), null);
                        AppComponents.getWebSearchClient().init(); // Needs some of the data we just fetched
                        _view.setUIEnabled(true);
                    }
                    else {
                        ErrorHandler.get().showGenericErrorMessage(new Exception(jsonResponse.errorToString()));
                        _view.setUIEnabled(false);
                    }
                }
       );

        // The first page load is deferred by 100 ms; a URL left by an earlier gotoUrl call wins
        // over the web search home page, and clearing it means it is used once.
        UITimer.runLater(100, () -> {
            String startingUrl = _pendingUrl != null ?  _pendingUrl : AppConfig.getWebAppServerURL() + "/web_search/home.html";
            _pendingUrl = null; // Clear pending URL
            _view.getWebBrowserPane().loadDocument(startingUrl);
        });
    }

    public WebRecipesBrowserState getBrowserState() {
        return _browserState;
    }

    public WebModuleConfig getConfig() {
        return _config;
    }

    BaseAction getSwitchToRecipeListModeAction() {
        return _switchToRecipeListModeAction;
    }

    BaseAction getSwitchToRecipeGridModeAction() {
        return _switchToRecipeGridModeAction;
    }

    RecipeListView.IPageLoader getPageLoader() {
        return _pageLoader;
    }

    WebsiteList getWebsiteList() {
        return _websiteList;
    }

    public void gotoUrl(String url, boolean autoImport) {
        // Invalid URLs are ignored without feedback, and no auto import starts for them.
        if(_urlValidator.isValid(url)) {
            if(_view.getWebBrowserPane() != null) {
                // View is ready
                _view.getWebBrowserPane().loadDocument(url);
            }
            else {
                // View is not ready yet. We'll delay the call
                _pendingUrl = url;
            }
            // Auto import waits 250 ms and uses the given URL rather than the browser's current
            // one, so it runs even when the load was only queued in _pendingUrl.
            if(autoImport) {
                UITimer.runLater(250, () -> startAutomaticImport(url));
            }
        }
    }

    private void onUrlBarTextChanged(ActionEvent event) {
        // The event source is the URL bar text field bound in init.
        String text = ((TextField)event.getSource()).getText();
        if(_urlValidator.isValid(text)) {
            // Load URL
            _view.getWebBrowserPane().loadDocument(text);
        }
        else {
            doGoogleSearch(text);
        }
    }

    private void doGoogleSearch(String text) {
        // Google search
        StringBuilder googleQuery = new StringBuilder("https://www.google.com/search?");
        String country = "gl=" + Locale.getDefault().getCountry();
        String lang = "hl=" + Locale.getDefault().getLanguage();
        // Only the query text is form-escaped, turning spaces into + and characters such as & into
        // percent codes, so an & in the text stays inside the q value.
        String query = "q=" + UrlEscapers.urlFormParameterEscaper().escape(text);
        // The gl and hl pairs go through the path segment escaper, which leaves = unescaped, so
        // the pairs keep their name=value form.
        Escaper escaper = UrlEscapers.urlPathSegmentEscaper();

        googleQuery.append(escaper.escape(country)).append("&");
        googleQuery.append(escaper.escape(lang)).append("&");
        googleQuery.append(query);
        String url = googleQuery.toString();
        // Load google home page with query
        _view.getWebBrowserPane().loadDocument(url);
    }

    @Subscribe
    public void onSearchResultReceivedEvent(WebSearchClient.OnSearchResultReceivedEvent event) {
        // Every search result, first page or later page, goes to the browser state, which replaces
        // or merges it depending on its start index.
        _browserState.setCurrentQueryResult(event._queryResult);
    }

    @Subscribe
    public void onLocationChangedEvent(WebModuleEvents.LocationChangedEvent event) {
        // Null URLs are skipped, leaving the URL bar and import button unchanged.
        if(event.url != null) {
            _view.getMainToolbar().getBrowserNavToolbar().getUrlBar().setText(event.url);
            // Matching is a plain substring test on the whole URL, so a listed host appearing in a
            // query string also disables import.
            if(event.url.contains("home-portal.example") || event.url.contains("portal-en.example") ||
                    event.url.contains("portal-alt.example") || event.url.contains("www.google.")) {
                // Our web pages, we probably dont want to import a web recipe
                _importAction.setDisabled(true);
            }
            else {
                // Assume that recipe import is possible
                _importAction.setDisabled(false);
            }
        }
    }

    @Subscribe
    public void onWebSearchHomePageEvent(WebModuleEvents.WebSearchHomePageEvent event) {
        // Messages that are null or over 255 characters are dropped without parsing.
        if(event.getJsonMessage() == null || event.getJsonMessage().length() > 255)
            return;

        Map<String,String> map;

        try {
            // Parses the message as a JSON object mapping names to strings; a parse failure is
            // shown as an error and the message is dropped.
            map = JSon.getMapper().readValue(event.getJsonMessage(),
                    new TypeReference<Map<String,String>>(){});
        }
        catch(IOException e) {
            ErrorHandler.get().showGenericErrorMessage(e);
            return;
        }
        // The youtube action opens the given url in the system browser, outside the embedded pane.
        if(map.get("action").equals("youtube")) {
            // Open video
            try {
                AppComponents.getPlatformServices().launchExternalBrowser(map.get("url"));
            }
            catch(Exception e) {
                ErrorHandler.get().showGenericErrorMessage(e);
            }
            return;
        }
        if(map.get("action").equals("search")) {
            // Launch search
            boolean useSolrSearchEngine = StringUtils.equals(map.get("searchEngine"), "cdr");
            String searchText = map.get("searchText");
            // Cleanup the search string
            searchText = StringUtils.trimToEmpty(searchText);

            if(searchText.toLowerCase().startsWith("http")) {
                // Looks like an URL
                gotoUrl(searchText, false);
                return;
            }
            if(useSolrSearchEngine) {
                // The search pane is opened before the keywords are set on the search model.
                _view.openSearchPane();
                AppComponents.getWebRecipesSearchModel().setKeywords(searchText);
            }
            else {
                // Use Google search
                doGoogleSearch(searchText);
            }
        }
    }

    /**
     * Used by the import button: imports whatever page the browser currently shows.
     */
    private void startAutomaticImport() {
        String url = _view.getWebBrowserPane().getCurrentUrl();
        startAutomaticImport(url);
    }

    private void startAutomaticImport(String url) {
        // The import button stays disabled after this; only a later location change event turns it
        // back on.
        _importAction.setDisabled(true);
        _view.showAutoImportLoadingPanel(true);
        AppComponents.getWebAutoImporter().autoImport(url, result -> {
            Recipe recipe = (Recipe)result;
            // A null result means the import failed; this branch does not hide the loading panel
            // itself, it only requests the failure feedback.
            if(recipe != null) {
                // Show recipe editor with imported recipe
                _view.showAutoImportLoadingPanel(false);
                _view.getRecipeEditor().setRecipe(recipe, null);
                _view.openEditorForm();
            }
            else {
                // Auto import failed
                _view.showAutoImportFailedFeedback();
            }
        });
    }

    /**
     * Encapsulates some client config we retrieved from the server
     */
    public class WebModuleConfig {
        /**
         * Base URL for remote images; thumbnail URLs append the site id directly to it.
         */
        private final String _webRemoteImagesUrl;
        private final int _pageSize;

        public WebModuleConfig(String webRemoteImagesUrl, int pageSize) {
            _webRemoteImagesUrl = webRemoteImagesUrl;
            _pageSize = pageSize;
        }

        /**
         * Joins base, site id, a slash, recipe id and .jpeg with no separator after the base: a
         * base ending in images/ with site 3 and recipe 42 gives images/3/42.jpeg.
         */
        public String getRecipePictureThumbnail(WebRecipe recipe) {
            return _webRemoteImagesUrl + recipe.getIdSite() + "/" + recipe.getId() + ".jpeg";
        }
    }

    /**
     * Both mode actions act on whichever controller JfxAppComponents returns, not on the instance
     * that created them; super(null) passes no text.
     */
    public static abstract class ToggleWebRecipeListViewModeAction extends BaseAction {
        public ToggleWebRecipeListViewModeAction() {
            super(null);
        }

        public static class SwitchToRecipeListModeAction extends ToggleWebRecipeListViewModeAction {
            @Override
            public void handleAction(ActionEvent ae) {
                JfxAppComponents.getWebModuleController().getBrowserState().setGridMode(false);
            }
        }

        public static class SwitchToRecipeGridModeAction extends ToggleWebRecipeListViewModeAction {
            @Override
            public void handleAction(ActionEvent ae) {
                JfxAppComponents.getWebModuleController().getBrowserState().setGridMode(true);
            }
        }
    }

    /**
     * Only sets a magnifier icon and an empty label; no event handler is attached here.
     */
    private class ToggleSearchAction extends Action {
        public ToggleSearchAction() {
            super("");
            setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.MAGNIFY, "24px"));
        }
    }

    private class ImportAction extends Action {
        public ImportAction() {
            super(R.text("webaction.import"));
            setLongText(R.text("webaction.import"));
            setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CLOUD_DOWNLOAD, "24px"));
            // Calls the no-argument overload, which imports the browser's current URL.
            setEventHandler(ae -> WebModuleUIController.this.startAutomaticImport());
        }
    }
}
