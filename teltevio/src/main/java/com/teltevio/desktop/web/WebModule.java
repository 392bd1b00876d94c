/*
 * Plugs the web import tab into the app: it supplies the tab's panel, label, CSS id and order
 * position 5, and sorts modules by that position. The controller's init runs once, deferred
 * through UITimer after the first time the module is shown.
 */
package com.teltevio.desktop.web;

import com.teltevio.desktop.IAppModule;
import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.UITimer;

import javafx.scene.layout.Pane;

public class WebModule implements IAppModule 
{
  private WebModuleUIController _webController;
  private boolean _loaded = false;
  public WebModule(WebModuleUIController controller)
  {
    _webController = controller;
  }

  @Override
  public void onShowModule() 
  {
    // _loaded is set when the deferred task is scheduled, so it is scheduled only once.
    if (!_loaded)
    {      
      _loaded = true;
      // Deferred init on first display
      UITimer.runLater(5, () ->
      {
        _webController.init();
        _loaded = true;
      });
    }
  }

  @Override
  public void onHideModule() 
  {      
  }

  @Override
  public Pane getModulePanel() 
  {
    return _webController.getView().getRootPane();
  }

  @Override
  public String getTabCssId()
  {
    return "maintab-web";
  }
  
  @Override
  public int getOrderOfAppearance()
  {
    return 5;
  }
  
  @Override
  public int compareTo(IAppModule module) 
  {
    // Ascending by position, so a module at 5 sorts after one at 3.
    return Integer.compare(getOrderOfAppearance(), module.getOrderOfAppearance());
  }

  @Override
  public String getTabLabel() 
  {
    return R.text("masterheader.tab.fromweb");
  }
}
