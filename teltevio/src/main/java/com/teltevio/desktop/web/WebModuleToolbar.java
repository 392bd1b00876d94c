/*
 * Lays out the web module's top bar, left to right: search toggle, left separator, middle slot,
 * import button, right separator and editor toggle. Buttons are exposed through getters so the
 * layout can bind them to the dock pane. The left separator's width is set from outside so it can
 * track the edge of the sliding left pane. detachBrowserNavToolbar and attachBrowserNavToolbar
 * swap the node at child index 2.
 */
package com.teltevio.desktop.web;

import com.teltevio.desktop.controls.CDRImageButton;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.utils.UIUtils;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * The middle slot of this toolbar holds either the built-in browser navigation toolbar
 * or the recipe list header, depending on whether the navigation toolbar is detached.
 */
public class WebModuleToolbar extends CDRToolbar 
{
  private ToggleButton _openEditorButton;
  private ToggleButton _toggleSearchButton;
  private Button _importButton;
  private WebBrowserPane.BrowserNavToolbar _browserNavToolbar;

  /**
   * Its width is set by setLeftSeparatorMaxXTarget so it stretches to where the left pane ends.
   */
  private final Region _separatorLeft; // Left side separator in the toolbar
  private final Region _separatorRight;

  private WebRecipeListHeader _listHeader;

  public WebModuleToolbar() 
  {
    getStyleClass().add("web-nav-toolbar");
    
    setFillHeight(true);
    double topBottomPad = UIUtils.SP(7);
    setPadding(new Insets(0, UIUtils.DEFAULT_PADDING, 0, UIUtils.DEFAULT_PADDING));

    _browserNavToolbar = new WebBrowserPane.BrowserNavToolbar();
    _browserNavToolbar.setMaxWidth(Double.MAX_VALUE);    
    HBox.setHgrow(_browserNavToolbar, Priority.ALWAYS);
    HBox.setMargin(_browserNavToolbar, new Insets(topBottomPad, 0, topBottomPad, 0));
    
    _openEditorButton = new ToggleButton();
    // Clearing drops the default toggle styling before the material image button classes are
    // applied.
    _openEditorButton.getStyleClass().clear();
    _openEditorButton.getStyleClass().addAll("button", "materialImgButton");
    _openEditorButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    HBox.setMargin(_openEditorButton, new Insets(topBottomPad, 0, topBottomPad, 0));

    _toggleSearchButton = new ToggleButton();
    _toggleSearchButton.getStyleClass().clear();
    // Keeps the button at least its height plus 4 wide, so a 28-high button is at least 32 wide.
    _toggleSearchButton.minWidthProperty().bind(_toggleSearchButton.heightProperty().add(4));
    _toggleSearchButton.getStyleClass().addAll("button", "materialImgButton");
    _toggleSearchButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    HBox.setMargin(_toggleSearchButton, new Insets(topBottomPad, 0, topBottomPad, 0));

    _separatorLeft = new Region();
    _separatorLeft.getStyleClass().add("tb-left-sep");

    _listHeader = new WebRecipeListHeader();
    HBox.setHgrow(_listHeader, Priority.ALWAYS);
    _listHeader.setVisible(true);

    _importButton = new CDRImageButton();
    _importButton.setContentDisplay(ContentDisplay.LEFT);
    _importButton.getStyleClass().add("actionbutton");
    HBox.setMargin(_importButton, new Insets(topBottomPad, 1, topBottomPad, 0));

    _separatorRight = new Region();
    _separatorRight.setMinWidth(1);
    _separatorRight.getStyleClass().add("tb-right-sep");
    
    // The order fixes child index 2 as the middle slot used by detach and attach.
    getChildren().addAll(_toggleSearchButton, _separatorLeft, _browserNavToolbar, _importButton, _separatorRight, _openEditorButton);
  }

  public void setLeftSeparatorMaxXTarget(double x)
  {
    // x is a target position in toolbar coordinates; subtracting the separator's layoutX turns it
    // into a width. For example, a target of 280 with the separator at 40 gives 240. A
    // non-positive target, or any result below 1, becomes width 1.
    if (x > 0)
      x -= _separatorLeft.getLayoutX();
    _separatorLeft.setPrefWidth(Math.max(1, x));
  }

  public WebBrowserPane.BrowserNavToolbar detachBrowserNavToolbar()
  {
    // set replaces the navigation toolbar in the children list, so the returned node has no parent
    // here and the caller can place it elsewhere.
    getChildren().set(2, _listHeader);
    return _browserNavToolbar;
  }
  
  public void attachBrowserNavToolbar()
  {
    // After a detach the node sits in another pane and is removed there first, since a node can
    // have only one parent.
    if (_browserNavToolbar.getParent() != this)
      ((Pane) _browserNavToolbar.getParent()).getChildren().remove(_browserNavToolbar);
    getChildren().set(2, _browserNavToolbar);
  }

  public WebBrowserPane.BrowserNavToolbar getBrowserNavToolbar() 
  {
    return _browserNavToolbar;
  }

  public ToggleButton getOpenEditorButton() 
  {
    return _openEditorButton;
  }

  public ToggleButton getToggleSearchButton() 
  {
    return _toggleSearchButton;
  }

  public Button getImportButton() 
  {
    return _importButton;
  }
}
