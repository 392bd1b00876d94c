/*
 * Hosts a JavaFX WebView with overlays for image import, text capture menus, load throttling and
 * ad filtering. Reflection pulls the view's private WebPage so a custom PolicyClient can veto
 * navigations and resource loads found in a pattern list. Engine property listeners turn location,
 * document, load-state and history changes into event-bus posts and back/forward/reload state. The
 * injected import script calls back through the JS bridge into the IJSMessageListener methods,
 * which move the image overlay or build context menus. Requested loads pass through loadDocument
 * and a 50 ms timer so two real loads start at least 1000 ms apart.
 */
package com.teltevio.desktop.web;

import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.utils.TextEncodingDetector;
import com.teltevio.clientcore.web.IWebModuleEventBus;
import com.teltevio.clientcore.web.WebModuleEvents;
import com.teltevio.commons.websearch.WebRecipe;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRImageButton;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.utils.ActionUtils;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;
import com.sun.webkit.PolicyClient;
import com.sun.webkit.WebPage;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.util.Duration;

import netscape.javascript.JSObject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.arabidopsis.ahocorasick.AhoCorasick;
import org.arabidopsis.ahocorasick.SearchResult;
import org.controlsfx.control.MaskerPane;
import org.controlsfx.control.action.Action;
import org.controlsfx.control.textfield.CustomTextField;

/**
 * This represents the web view of the main window. This control is in charge of handling
 * the javascript injection and for displaying the contextual menu. This control also
 * contains an overlay to allow the import of images from the page.
 */

public class WebBrowserPane extends StackPane implements IJSMessageListener {
    private WebView _webView;
    private WebPage _webPage;
    private UrlPolicyClient _lockPagePolicyClient;
    private ReloadAction _reloadAction;
    private BackAction _backAction;
    private ForwardAction _forwardAction;
    private ContextMenu _contextMenu;
    /**
     * Bridge object exposed to page scripts as window.cdrapp by injectImportJavascript; it reports
     * back to this pane as its listener.
     */
    private final JSImportProxy _jsBridge = new JSImportProxy(this);
    private ImageOverlay _imageOverlay;
    private final ScrollBar _webViewScrollbar;
    private final IWebModuleEventBus _eventBus;
    private final BaseWebImportController _importController;
    private String _pleaseWaitText;
    private final MaskerPane _loadingPanel;
    /**
     * Time in ms of the last load that actually started; 0 means none yet, so the first
     * loadDocument never waits.
     */
    private long _pageStartLoadTime = 0L;
    /**
     * Only the latest deferred URL is kept: several requests inside one 1000 ms window overwrite
     * each other, and only the last one is loaded.
     */
    private String _pendingUrl;
    /**
     * Polls every 50 ms for a deferred URL. Example: a load starts at t=0 and another is requested
     * at t=300, so it is parked; the first tick after t=1000 hands it back to loadDocument, which
     * now loads it.
     */
    private final Timeline _timer = new Timeline(
            new KeyFrame(Duration.millis(50), ev -> {
                if (_pendingUrl != null) {
                    long now = System.currentTimeMillis();
                    if (now - _pageStartLoadTime > 1000) {
                        // The pending slot is cleared before loading, so loadDocument sees no
                        // leftover URL and, with the 1000 ms already elapsed, loads directly. It is
                        // cleared here, not in the later runnable, so a tick before that runnable
                        // queues no second load (of a null URL, which showed about:blank).
                        String url = _pendingUrl;
                        _pendingUrl = null;
                        Platform.runLater(() -> loadDocument(url));
                    }
                }
            }));

    /**
     * Builds the stacked view, overlay and masker, then wires engine listeners; the three actions
     * are created before the listeners that update them.
     */
    public WebBrowserPane(IWebModuleEventBus eventBus, BaseWebImportController importController) {
        super();
        _eventBus = eventBus;
        _importController = importController;
        _imageOverlay = new ImageOverlay(_importController);
        // Unmanaged, so StackPane layout neither resizes nor centres the overlay; its placement
        // comes from the positionOverImage calls.
        _imageOverlay.setManaged(false);
        _loadingPanel = new MaskerPane();
        _loadingPanel.setVisible(false);
        _webView = new WebView();
        getChildren().addAll(_webView, _imageOverlay, _loadingPanel);
        // The clip follows the web view size, so an overlay placed partly outside the page is cut
        // off at the pane edge.
        Rectangle clipWebPane = new Rectangle();
        clipWebPane.widthProperty().bind(_webView.widthProperty());
        clipWebPane.heightProperty().bind(_webView.heightProperty());
        setClip(clipWebPane);
        final WebEngine webEngine = _webView.getEngine();
        String userAgent = webEngine.getUserAgent();
        // Strips the JavaFX version tokens from the default user agent; with neither token present
        // the string is left as is.
        String ua = StringUtils.replace(userAgent, "JavaFX/8.0", "");
        ua = StringUtils.replace(ua, "JavaFX/9.0", "");
        webEngine.setUserAgent(ua);
        // lookup can return null, and then scrolling never moves the image overlay.
        _webViewScrollbar = (ScrollBar) _webView.lookup(".scroll-bar");
        if (_webViewScrollbar != null) {
            _webViewScrollbar.valueProperty().addListener(observable -> onViewportScrolled());
        }
        _reloadAction = new ReloadAction();
        _backAction = new BackAction();
        _forwardAction = new ForwardAction();

        try {
            // Reads WebView's private page field; if this or the policy install fails, the error
            // handler shows a message and ends the application, so the pane never runs without the
            // policy client.
            Field pageField = WebView.class.getDeclaredField("page");
            pageField.setAccessible(true);
            _webPage = (WebPage) pageField.get(_webView);
            configureLockPagePolicy();
        } catch (Exception e) {
            ErrorHandler.get().showErrorMessageAndTerminate(R.text("global.error_occurred"), e);
        }
        // A new location makes the open menu and the overlay stale, since both point at content of
        // the old page.
        webEngine.locationProperty().addListener((observable, oldValue, newValue) -> {
            _eventBus.post(new WebModuleEvents.LocationChangedEvent(newValue));
            if (_contextMenu != null) {
                _contextMenu.hide();
            }
            if (_imageOverlay.isShowing()) {
                _imageOverlay.hide();
            }
        });
        // Posts true for a loaded document and false when it is cleared; this pane's own
        // onDocumentReady receives both.
        webEngine.documentProperty().addListener((observable, oldValue, newValue) -> {
            _eventBus.post(new WebModuleEvents.DocumentReadyEvent(newValue != null));
        });
        // SCHEDULED and RUNNING count as loading; every other state, including FAILED and
        // CANCELLED, switches the reload action back to reload.
        webEngine.getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
            boolean isLoading = (newValue == Worker.State.SCHEDULED ||
                    newValue == Worker.State.RUNNING);
            _reloadAction.updateState(isLoading);
            _eventBus.post(new WebModuleEvents.DocumentLoadingEvent(isLoading));
        });
        // Back is off at index 0 and forward off at the last entry. Example: 3 entries at index 2
        // gives back enabled, forward disabled.
        webEngine.getHistory().currentIndexProperty().addListener((observable, oldValue, newValue) -> {
            int nbrHistoryEntries = _webView.getEngine().getHistory().getEntries().size();
            _backAction.setDisabled(newValue.intValue() <= 0);
            _forwardAction.setDisabled(newValue.intValue() == (nbrHistoryEntries - 1));
        });
        // Only alerts raised while the web search home page is shown are forwarded, carrying the
        // alert text; other pages' alerts are dropped.
        webEngine.setOnAlert(arg0 -> {
            if (StringUtils.containsIgnoreCase(webEngine.getLocation(), "/web_search/home.html")) {
                _eventBus.post(new WebModuleEvents.WebSearchHomePageEvent((String) arg0.getData()));
            }
        });
        _webView.setOnMouseReleased(this::onMouseReleased);
        _webView.setOnMousePressed(arg0 -> {
            if (_contextMenu != null && _contextMenu.isShowing()) {
                _contextMenu.hide();
            }
        });
        // Registers the @Subscribe methods below, so this pane also receives the
        // DocumentReadyEvent it posts itself.
        _eventBus.register(this);
        // The timer runs for the life of the pane; nothing here stops it.
        _timer.setCycleCount(Timeline.INDEFINITE);
        _timer.play();
    }

    public void setLoadingPanelText(String text) {
        // Stored, not shown; showLoadingPanel applies it each time the panel is shown.
        _pleaseWaitText = text;
    }

    private void configureLockPagePolicy() throws Exception {
        // Replaces the page's policyClient field, so every navigation and resource request is
        // checked by UrlPolicyClient.
        _lockPagePolicyClient = new UrlPolicyClient();
        final Field policyClientField = WebPage.class.getDeclaredField("policyClient");
        policyClientField.setAccessible(true);
        policyClientField.set(_webPage, _lockPagePolicyClient);
    }

    @Subscribe
    public void onDocumentReady(WebModuleEvents.DocumentReadyEvent event) {
        // Runs on every document change, whether the event reports a document or not.
        injectImportJavascript();
    }

    @Subscribe
    public void onRecipeSelectionEvent(WebModuleEvents.RecipeSelectedEvent event) {
        // A null recipe is ignored; otherwise its URL goes through the same throttle as any other
        // load.
        WebRecipe recipe = (WebRecipe) event.getSelectedRecipe();
        if (recipe != null) {
            loadDocument(recipe.getUrl());
        }
    }

    public void loadDocument(String url) {
        long now = System.currentTimeMillis();
        // Inside 1000 ms of the last real start, the URL is parked and a blank page is shown
        // meanwhile; _pageStartLoadTime is left as is, so the wait is counted from the earlier
        // start.
        if (_pageStartLoadTime > 0 && now - _pageStartLoadTime < 1000) {
            Logger.debug("delaying:" + url);
            _pendingUrl = url;
            _webView.getEngine().load("about:blank");
        } else {
            _pageStartLoadTime = now;
            _webView.getEngine().load(url);
        }
    }

    public void loadTextContent(File file) throws Exception {
        // Counts as a load start, so a loadDocument within the next 1000 ms is deferred.
        _pageStartLoadTime = System.currentTimeMillis();
        byte data[] = FileUtils.readFileToByteArray(file);
        String encoding = TextEncodingDetector.detectEncoding2(data, StandardCharsets.US_ASCII.name());
        // If the detected charset name is not supported, this constructor throws and the exception
        // reaches the caller.
        String text = new String(data, encoding);
        _webView.getEngine().loadContent(text, "text/plain");
    }

    public String getCurrentUrl() {
        return _webView.getEngine().getLocation();
    }

    public void showLoadingPanel(boolean show) {
        // Clears any failed styling left by showImportFailedFeedback before showing the normal
        // wait text.
        _loadingPanel.pseudoClassStateChanged(PseudoClass.getPseudoClass("failed"), false);
        _loadingPanel.setText(_pleaseWaitText);
        _loadingPanel.setVisible(show);
    }

    public void showImportFailedFeedback() {
        _loadingPanel.setText(R.text("autoimport.fail"));
        _loadingPanel.pseudoClassStateChanged(PseudoClass.getPseudoClass("failed"), true);
        _loadingPanel.setVisible(true);
        // The failure message stays until the user clicks the panel; this handler remains set
        // afterwards.
        _loadingPanel.setOnMousePressed(arg0 -> _loadingPanel.setVisible(false));
    }

    public ReloadAction getReloadAction() {
        return _reloadAction;
    }

    public BackAction getBackAction() {
        return _backAction;
    }

    public ForwardAction getForwardAction() {
        return _forwardAction;
    }

    private void reloadPage() {
        _webView.getEngine().reload();
    }

    private void stopPageLoad() {
        // Cancelling the worker moves it out of RUNNING, which flips ReloadAction back through the
        // state listener.
        _webView.getEngine().getLoadWorker().cancel();
    }

    private void goBack() {
        // Guards against stepping before the first entry; at index 0 this does nothing.
        if (_webView.getEngine().getHistory().getCurrentIndex() > 0) {
            _webView.getEngine().getHistory().go(-1);
        }
    }

    private void goForward() {
        int nbr = _webView.getEngine().getHistory().getEntries().size();
        // Example: 4 entries at index 3 means nothing to go forward to, so the call is skipped.
        if (_webView.getEngine().getHistory().getCurrentIndex() < (nbr - 1)) {
            _webView.getEngine().getHistory().go(1);
        }
    }

    private void onMouseReleased(MouseEvent mouseEvent) {
        if (mouseEvent.getButton() == MouseButton.PRIMARY) {
            // A non-collapsed selection is copied and offered for capture
            boolean hasSelection = (Boolean) _webView.getEngine().executeScript("window.getSelection().isCollapsed");
            if (!hasSelection) {
                // Puts the selected text on the clipboard before the capture menu opens; the
                // capture actions run later.
                _webPage.copy();
                openCaptureContextMenu(mouseEvent);
            }
        }
    }

    private void prepareContextMenu() {
        // The first call creates the menu and turns off the WebView's built-in menu; later calls
        // reuse it, so callers always get an empty menu to fill.
        if (_contextMenu == null) {
            _contextMenu = new ContextMenu();
            _contextMenu.setAutoHide(true);
            // The click that dismisses the menu still reaches the page instead of being swallowed.
            _contextMenu.setConsumeAutoHidingEvents(false);
            _contextMenu.setOnHiding(event -> {
                // On dismiss we need to deselect the text selection
                _webView.getEngine().executeScript("window.getSelection().removeAllRanges()");
                _webView.setContextMenuEnabled(true);
            });
            _webView.setContextMenuEnabled(false);
        } else {
            // If the menu is showing, hiding it runs onHiding, which clears the page selection and
            // turns the built-in menu back on.
            _contextMenu.hide();
            _contextMenu.getItems().clear();
        }
    }

    /**
     * Display the context menu.
     */
    public void openCaptureContextMenu(MouseEvent mouseEvent) {
        prepareContextMenu();
        Label capturedTextHeader = new Label(R.text("webbrowserpane.header"));
        Label capturedTextSubHeader = new Label(R.text("webbrowserpane.subheader"));
        VBox headerPane = new VBox(UIUtils.DEFAULT_PADDING / 2.0);
        headerPane.getChildren().addAll(capturedTextHeader, capturedTextSubHeader);
        headerPane.setPadding(new Insets(UIUtils.DEFAULT_PADDING));

        capturedTextHeader.getStyleClass().addAll("contextmenuheader", "title");
        capturedTextSubHeader.getStyleClass().add("contextmenusubheader");
        // The header is the content of a separator item, so it shows as a block the user cannot
        // pick.
        SeparatorMenuItem header = new SeparatorMenuItem();
        header.setContent(headerPane);
        _contextMenu.getItems().addAll(header, new SeparatorMenuItem());

        // A null entry in the capture list marks where a separator goes.
        for (BaseWebImportController.CaptureAction captureAction : _importController.getCaptureFieldActions()) {
            if (captureAction != null) {
                MenuItem item = ActionUtils.createMenuItem(captureAction);
                _contextMenu.getItems().add(item);
            } else {
                _contextMenu.getItems().add(new SeparatorMenuItem());
            }
        }
        // Anchored to this pane at the release point, shifted 2 px right.
        _contextMenu.show(this, mouseEvent.getScreenX() + 2, mouseEvent.getScreenY());
    }

    /**
     * Inject the base code for handling the communication with the web controller.
     */
    public void injectImportJavascript() {
        try {
            // The bridge is set on window before import.js runs, so the script can reach cdrapp
            // from its first statement.
            JSObject window = (JSObject) _webView.getEngine().executeScript("window");
            window.setMember("cdrapp", _jsBridge);
            String importJS;
            try (InputStream is = this.getClass().getResourceAsStream("/import.js")) {
                // The script is read fresh from the classpath on each injection.
                importJS = IOUtils.toString(is, "UTF-8");
            }
            _webView.getEngine().executeScript(importJS);
        } catch (Exception e) {
            // Any failure, including in the script itself, is only logged, so the page stays
            // usable without import support.
            Logger.error(e);
        }
    }

    // IJSMessageListener implementation
    @Override
    public void onMouseEnterImage(int imageId, String imageUrl, int imageLeft, int imageTop, int imageRight,
                                  int imageBottom, final int currentScrollY) {
        // Page coordinates arrive as edges; negative sizes are clamped. Example: left 120, right
        // 100 gives width -20, then 0.
        double width = imageRight - imageLeft;
        double height = imageBottom - imageTop;
        width = Math.max(width, 0);
        height = Math.max(height, 0);
        _imageOverlay.positionOverImage(imageId, imageUrl, imageLeft, imageTop, width, height, currentScrollY);
    }

    @Override
    public void onMouseLeaveImage(int imageId) {
        // A leave event for an image other than the one now covered is ignored, so a late leave
        // cannot hide the overlay of a newer image.
        if (_imageOverlay.getHoveredImageId() == imageId) {
            _imageOverlay.hide();
        }
    }

    @Override
    public void onImageContextMenu(String imageUrl, int clickX, int clickY) {
        // Blank image URLs open no menu.
        if (StringUtils.isBlank(imageUrl)) {
            return;
        }
        WebImagesDownloader.getImage(imageUrl);
        prepareContextMenu();
        MenuItem importPicItem = new MenuItem(R.text("webcontroller.importAsPicLong"));
        importPicItem.setOnAction(event -> _importController.importImage(imageUrl));
        // A submenu filled from the controller's per-image actions; with an empty list it has no
        // items.
        Menu importInSteps = new Menu(R.text("webcontroller.importInStepsLong"));
        _contextMenu.getItems().addAll(importPicItem, importInSteps);
        List<Action> actions = _importController.getImportPicInStepsActions(imageUrl);
        for (Action action : actions) {
            MenuItem item = ActionUtils.createMenuItem(action);
            importInSteps.getItems().add(item);
        }
        // Click coordinates are in web view space and are turned into screen coordinates; the menu
        // is shown against the window rather than this node.
        Point2D clickPos = _webView.localToScreen(clickX, clickY);
        _contextMenu.show(getScene().getWindow(), clickPos.getX(), clickPos.getY());
    }

    private void onViewportScrolled() {
        if (_imageOverlay.isShowing()) {
            // Uses document.body.scrollTop as an Integer and hands it to the overlay to shift with
            // the page.
            int scroll = (Integer) _webView.getEngine().executeScript("document.body.scrollTop");
            _imageOverlay.translateOnScroll(scroll);
        }
    }

    /**
     * This class acts as a filter for the content being loaded. It is used to
     * cancel the loading of ads content.
     */
    private static class UrlPolicyClient implements PolicyClient {
        /**
         * Matches substrings of the whole URL, filled from lines before the first line starting
         * with '!'.
         */
        private static AhoCorasick _patternsFinder = new AhoCorasick();
        /**
         * Matches host names, filled from the '!' line and every line after it.
         */
        private static AhoCorasick _hostMatcher = new AhoCorasick();
        /**
         * Shared by all instances: the pattern file is loaded once per class unless loading fails.
         */
        private static boolean _ready;

        public UrlPolicyClient() {
            if (!_ready) {
                init();
            }
        }

        /**
         * The switch to host lines is one-way: once a '!' line is read, every later line, empty
         * ones included, goes to the host matcher.
         */
        public static void init() {
            try {
                long start = System.nanoTime();
                InputStream inputStream = UrlPolicyClient.class.getResourceAsStream("/url_policy.txt");
                String line;
                boolean readingHosts = false;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    while ((line = reader.readLine()) != null) {
                        if (line.length() > 0) {
                            if (line.charAt(0) == '!') {
                                // Section of host matching
                                readingHosts = true;
                            }
                        }
                        if (readingHosts) {
                            _hostMatcher.add(line.getBytes(), line);
                        } else {
                            _patternsFinder.add(line.getBytes(), line);
                        }
                    }
                }
                _patternsFinder.prepare();
                _hostMatcher.prepare();
                _ready = true;
                Logger.debug("Time to load UrlPolicyClient  :" + (System.nanoTime() - start) / 1000000);
            } catch (Exception e) {
                Logger.error("PolicyClient failed to load.", e);
                _patternsFinder = null;
                _hostMatcher = null;
            }
        }

        /**
         * Case-sensitive suffixes; ".PNG" is not matched.
         */
        private static String[] IMGS = {".jpg", ".jpeg", ".png"};

        /**
         * The host is checked first; if it matches, the URL patterns are skipped. Either kind of
         * match counts as an ad.
         */
        private static boolean isAd(URL url) {
            // Check if host is listed in the exclusion list.
            String host = url.getHost();
            @SuppressWarnings("unchecked")
            Iterator<SearchResult> iterMatch = _hostMatcher.search(host.getBytes());
            if (iterMatch.hasNext()) {
                SearchResult r = iterMatch.next();
                System.out.println("pattern:" + r.getOutputs());
                return true;
            }
            Iterator<SearchResult> iter = _patternsFinder.search(url.toExternalForm().getBytes());
            if (iter.hasNext()) {
                return true;
            }
            return false;
        }

        private static boolean isImage(String file) {
            // A null file is treated as not an image.
            if (file == null) {
                return false;
            }
            for (int i = 0; i < IMGS.length; i++) {
                if (file.endsWith(IMGS[i])) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean permitNavigateAction(long sourceID, URL url) {
            // Navigation is refused for any URL the lists mark as an ad.
            return !isAd(url);
        }

        @Override
        public boolean permitRedirectAction(long sourceID, URL url) {
            // Redirects are always allowed, so only the target's own navigation or resource check
            // can block it.
            return true;
        }

        @Override
        public boolean permitAcceptResourceAction(long sourceID, URL url) {
            // getFile includes the query, so "/a.png" passes as an image, while "/a.png?w=1" does
            // not end with ".png" and is checked against the lists.
            String file = url.getFile();
            // Matching images are accepted even from listed hosts.
            if (isImage(file)) {
                return true;
            }
            return !isAd(url);
        }

        @Override
        public boolean permitSubmitDataAction(long sourceID, URL url, String httpMethod) {
            return true;
        }

        @Override
        public boolean permitResubmitDataAction(long sourceID, URL url, String httpMethod) {
            return true;
        }

        @Override
        public boolean permitEnableScriptsAction(long sourceID, URL url) {
            return true;
        }

        @Override
        public boolean permitNewPageAction(long sourceID, URL url) {
            return true;
        }

        @Override
        public boolean permitClosePageAction(long sourceID) {
            return true;
        }
    }

    /**
     * Holds the back and forward buttons and a growing URL field with a progress indicator on its
     * right; the buttons are not tied to any action here.
     */
    public static class BrowserNavToolbar extends CDRToolbar {
        private Button _backButton = new CDRImageButton(), _forwardButton;
        private ProgressIndicator _progressIndicator;
        private CustomTextField _urlBar;

        /**
         * Size the indicator returns to whenever it becomes visible again.
         */
        private static final double PROGESS_INDICATOR_SIZE = UIUtils.SP(18);

        public BrowserNavToolbar() {
            super();
            _backButton.getStyleClass().addAll("materialImgButton");
            _backButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            _forwardButton = new CDRImageButton();
            _forwardButton.getStyleClass().addAll("materialImgButton");
            _forwardButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            _urlBar = new CustomTextField();
            // The URL field takes all spare width but never goes under 100.
            _urlBar.setMinWidth(100);
            _urlBar.setMaxWidth(Double.MAX_VALUE);
            _urlBar.setMaxHeight(Double.MAX_VALUE);
            _urlBar.setPromptText(R.text("websearchbar"));
            _progressIndicator = new ProgressIndicator();
            _progressIndicator.setMaxWidth(PROGESS_INDICATOR_SIZE);
            _progressIndicator.setMaxHeight(PROGESS_INDICATOR_SIZE);
            // Starts hidden; the listener below then sets its width to zero.
            _progressIndicator.setVisible(false);
            HBox.setHgrow(_urlBar, Priority.ALWAYS);
            _urlBar.setRight(_progressIndicator);
            getChildren().addAll(_backButton, _forwardButton, _urlBar);
            _progressIndicator.visibleProperty().addListener((observable, oldValue, newValue) -> {
                // A hidden indicator takes no width in the url bar
                if (newValue) {
                    _progressIndicator.setMaxWidth(PROGESS_INDICATOR_SIZE);
                } else {
                    _progressIndicator.setMaxWidth(0.0);
                }
            });
        }

        public Button getBackButton() {
            return _backButton;
        }

        public Button getForwardButton() {
            return _forwardButton;
        }

        public TextField getUrlBar() {
            return _urlBar;
        }

        public ProgressIndicator getProgressIndicator() {
            return _progressIndicator;
        }
    }

    public class ForwardAction extends Action {
        public ForwardAction() {
            super(R.text("webaction.forward"));
            setLongText(R.text("webaction.forward"));
            // Starts disabled; the history listener enables it once there is an entry ahead.
            setDisabled(true);
            setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ARROW_RIGHT_BOLD, "24px"));
            setEventHandler(ae -> goForward());
        }
    }

    public class BackAction extends Action {
        public BackAction() {
            super(R.text("webaction.back"));
            setLongText(R.text("webaction.back"));
            // Starts disabled until the history index moves past 0.
            setDisabled(true);
            setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ARROW_LEFT_BOLD, "24px"));
            setEventHandler(ae -> goBack());
        }
    }

    public class ReloadAction extends Action {
        /**
         * True while a page loads, when a click stops the load instead of reloading.
         */
        boolean _stopMode;

        public ReloadAction() {
            super(R.text("webaction.reload"));
            setLongText(R.text("webaction.reload"));
            setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.RELOAD, "24px"));
            // The mode is read at click time, so the same button stops a running load or reloads a
            // finished one.
            setEventHandler(ae -> {
                if (_stopMode) {
                    stopPageLoad();
                } else {
                    reloadPage();
                }
            });
        }

        public void updateState(boolean isLoading) {
            // Repeated states are ignored, so the icon is rebuilt only when loading starts or
            // ends.
            if (_stopMode == isLoading) {
                return;
            }
            _stopMode = isLoading;
            if (_stopMode) {
                setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CLOSE, "24px"));
            } else {
                setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.RELOAD, "24px"));
            }
        }
    }
}
