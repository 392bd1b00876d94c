/*
 * Builds the web module view: a main toolbar above a DockPane holding the websites filter tree,
 * the browser with its own toolbar, the padded recipe editor and the recipe list. The browser's
 * navigation toolbar moves between the main toolbar and the toolbar above the browser. While the
 * search pane opens, it floats over the browser and follows the sliding panes through translate
 * listeners. Once both panes are fully open, it becomes managed and the splitters appear. When
 * both are hidden, it returns to the main toolbar. init creates every field and must run before
 * the other methods; the view starts disabled.
 */
package com.teltevio.desktop.web;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.controls.DockPane;
import com.teltevio.desktop.rcpeditor.RecipeEditor;
import com.teltevio.desktop.utils.UIUtils;

import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class WebModuleLayout extends VBox implements IWebModuleLayout {

  private DockPane _dockPane;
  private WebModuleToolbar _mainToolbar;
  private CDRToolbar _centerPaneBrowserToolbar;
  private WebBrowserPane _webBrowserPane;
  private WebRecipeEditor _webRecipeEditor;
  private boolean _loaded = false;

  private static final double MIN_WINDOW_WIDTH_TO_OPEN_LEFT_AND_RIGHT_PANE = 0;

  private WebsitesFilterTree _websitesFilterTree;
  private WebRecipesListViewsContainer _recipeList;

  @Override
  public void init() 
  {
    // Makes init idempotent; a second call leaves the built layout untouched.
    if (_loaded)
      return;

    getStylesheets().add("css/web-import-module.css");

    WebModuleUIController controller = JfxAppComponents.getWebModuleController();
    
    _loaded = true;
    
    // Left pane
    _websitesFilterTree = new WebsitesFilterTree();
    _websitesFilterTree.setMinWidth(50);
    _websitesFilterTree.setPrefWidth(UIUtils.SP(280));
    
    _recipeList = new WebRecipesListViewsContainer(controller);
    _recipeList.setPrefHeight(UIUtils.SP(200));

    _centerPaneBrowserToolbar = new CDRToolbar();
    // Stays hidden until the search pane opens and the navigation toolbar is moved into it.
    _centerPaneBrowserToolbar.setVisible(false);
    _centerPaneBrowserToolbar.getStyleClass().add("web-nav-toolbar");
    _centerPaneBrowserToolbar.pseudoClassStateChanged(PseudoClass.getPseudoClass("topborder"), true);
    _centerPaneBrowserToolbar.setPadding(new Insets(0, UIUtils.DEFAULT_PADDING, 0, UIUtils.DEFAULT_PADDING));
    
    _mainToolbar = new WebModuleToolbar();
    _mainToolbar.setMinHeight(UIUtils.SP(24));
    
    _webBrowserPane = new WebBrowserPane(AppComponents.getWebModuleEventBus(), controller);
    _webBrowserPane.setLoadingPanelText(R.text("autoimport.wait"));

    // Center pane    
    BorderPane browserPaneContainer = new BorderPane();
    browserPaneContainer.setCenter(_webBrowserPane);
    browserPaneContainer.setTop(_centerPaneBrowserToolbar);

    _dockPane = new DockPane(false, false, false);
    VBox.setVgrow(_dockPane, Priority.ALWAYS);
    getChildren().addAll(_mainToolbar, _dockPane);

    _webRecipeEditor = new WebRecipeEditor();
    _webRecipeEditor.getCloseButton().setOnAction(ae -> closeEditorForm());
    StackPane wrapPadding = new StackPane(_webRecipeEditor);
    wrapPadding.setPadding(new Insets(8));
    _dockPane.setChilds(_websitesFilterTree, browserPaneContainer, wrapPadding, _recipeList);

    // Bidirectional bindings keep the toggle buttons and the pane visibility in step, so
    // openEditorForm, closeEditorForm and openSearchPane also update the button state.
    _mainToolbar.getOpenEditorButton().selectedProperty().bindBidirectional(_dockPane.rightPaneVisibleProperty());
    _mainToolbar.getToggleSearchButton().selectedProperty().bindBidirectional(_dockPane.leftPaneVisibleProperty());
    _dockPane.rightPaneVisibleProperty().addListener((ChangeListener) (observable, oldValue, newValue) ->
    {
      Boolean editorOpen = (Boolean) newValue;
      if (getWidth() < MIN_WINDOW_WIDTH_TO_OPEN_LEFT_AND_RIGHT_PANE)
      {
        boolean searchOpen = _dockPane.leftPaneVisibleProperty().get();
        if (editorOpen && searchOpen)
          _dockPane.leftPaneVisibleProperty().set(false);
      }
    });
    
    _dockPane.leftPaneVisibleProperty().addListener((ChangeListener) (observable, oldValue, newValue) ->
    {
      Boolean searchOpen = (Boolean) newValue;
      if (searchOpen)
      {
        // The main toolbar puts the recipe list header in the freed slot. The navigation toolbar
        // is reparented into the center toolbar, which is left unmanaged and placed by hand at 0,0
        // with the container's width, so it floats above the browser while the panes move.
        WebBrowserPane.BrowserNavToolbar toolbar = _mainToolbar.detachBrowserNavToolbar();  
        _centerPaneBrowserToolbar.setManaged(false);
        // Guards against adding the node twice when the pane reopens before onPaneToggled has
        // attached it back to the main toolbar.
        if (!_centerPaneBrowserToolbar.getChildren().contains(toolbar))
          _centerPaneBrowserToolbar.getChildren().add(toolbar);
        _centerPaneBrowserToolbar.setVisible(true);
        
        _centerPaneBrowserToolbar.setLayoutX(0);
        _centerPaneBrowserToolbar.setLayoutY(0);
        _centerPaneBrowserToolbar.resize(browserPaneContainer.widthProperty().doubleValue(), _centerPaneBrowserToolbar.prefHeight(-1));
      }
      else
      {
        // Stays visible here; it is hidden only in onPaneToggled once both panes report closed.
        _centerPaneBrowserToolbar.setManaged(false);
        _centerPaneBrowserToolbar.resize(_dockPane.widthProperty().doubleValue(), _centerPaneBrowserToolbar.prefHeight(-1));
      }
      
      if (getWidth() < MIN_WINDOW_WIDTH_TO_OPEN_LEFT_AND_RIGHT_PANE)
      {
        boolean editorOpen = _dockPane.rightPaneVisibleProperty().get();
        if (editorOpen && searchOpen)
          _dockPane.rightPaneVisibleProperty().set(false);
      }
    });
    
    _websitesFilterTree.translateXProperty().addListener((ChangeListener) (o, oldVal, newVal) ->
    {
      // Right edge of the sliding tree, for example translateX -200 with a layout max of 280 gives
      // 80. The main toolbar's left separator and the center toolbar both line up at x=80.
      double leftPaneMaxX = ((Number) newVal).doubleValue() + _websitesFilterTree.getLayoutBounds().getMaxX();
      _mainToolbar.setLeftSeparatorMaxXTarget(leftPaneMaxX);      
      _centerPaneBrowserToolbar.setTranslateX(leftPaneMaxX);
    });
    
    _recipeList.translateYProperty().addListener((ChangeListener) (o, oldVal, newVal) ->
    {
      double translateY = ((Number) newVal).doubleValue();
      // Same tracking vertically: the center toolbar sits just below the recipe list as it slides.
      double topPaneMaxY = translateY + _recipeList.getLayoutBounds().getMaxY();
      _centerPaneBrowserToolbar.setTranslateY(topPaneMaxY);
    });
    
    _dockPane.setPaneListener(this::onPaneToggled);
    _dockPane.showLeftSplitter(false);
    _dockPane.showTopSplitter(false);

    // Starts disabled; setUIEnabled(true) must be called to make the view usable.
    setUIEnabled(false);
  }

  public void onPaneToggled(DockPane.PaneToggledEvent event)
  {
    // Reacts only to the left tree and the top recipe list, not to the editor pane.
    if (event._pane == _websitesFilterTree || event._pane == _recipeList)
    {
      // Clearing the translations and making the toolbar managed hands its placement back to the
      // BorderPane top slot once nothing is sliding any more.
      if (event._opened && _dockPane.isTopPaneFullyOpened() && _dockPane.isLeftPaneFullyOpened())
      {
        _centerPaneBrowserToolbar.setTranslateY(0);
        _centerPaneBrowserToolbar.setTranslateX(0);

        _centerPaneBrowserToolbar.setManaged(true);
        _dockPane.showLeftSplitter(true);
        _dockPane.showTopSplitter(true);
      }

      // attachBrowserNavToolbar pulls the navigation toolbar out of the center toolbar, so the
      // center toolbar is left empty and can be hidden.
      if (!event._opened && !_dockPane.leftPaneVisibleProperty().get() && !_dockPane.topPaneVisibleProperty().get())
      {
        _mainToolbar.attachBrowserNavToolbar();
        _centerPaneBrowserToolbar.setVisible(false);
        _dockPane.showLeftSplitter(false);
        _dockPane.showTopSplitter(false);
      }
    }
  }

  @Override
  public Pane getRootPane() 
  {
    return this;
  }

  @Override
  public WebModuleToolbar getMainToolbar() 
  {
    return _mainToolbar;
  }

  @Override
  public WebBrowserPane getWebBrowserPane() 
  {
    return _webBrowserPane;
  }

  @Override
  public RecipeEditor getRecipeEditor() 
  {
    return _webRecipeEditor.getRecipeEditor();
  }

  @Override
  public void openEditorForm() 
  {
    _dockPane.rightPaneVisibleProperty().set(true);
  }

  @Override
  public void closeEditorForm() 
  {
    _dockPane.rightPaneVisibleProperty().set(false);
  }

  @Override
  public void openSearchPane() 
  {
    _dockPane.leftPaneVisibleProperty().set(true);
  }

  @Override
  public void setUIEnabled(boolean enabled) 
  {
    // Disabling the root disables the whole subtree, toolbars and browser included.
    setDisable(!enabled);
  }

  @Override
  public void showAutoImportLoadingPanel(boolean show) 
  {
    _webBrowserPane.showLoadingPanel(show);
  }

  @Override
  public void showAutoImportFailedFeedback() 
  {
    _webBrowserPane.showImportFailedFeedback();
  }
}
