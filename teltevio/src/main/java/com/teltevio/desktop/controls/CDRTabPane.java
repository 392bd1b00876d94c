/*
 * Builds a strip of toggle buttons above a StackPane that holds every tab's content, and shows
 * only the selected tab's content. All tabs share one ToggleGroup, whose listener hides the old
 * content and shows and raises the new. If the group ends up with no selection, the listener
 * selects the previous tab again, or the first tab in the strip if there was none. The constructor
 * selects the first tab, so at least one tab must be passed.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.utils.UIUtils;

import javafx.application.Platform;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Implements tabbed UI.
 */

public class CDRTabPane extends VBox
{
	private HBox _tabBar;
	private StackPane _contentPane;
	private final ToggleGroup _toggleGroup;

	public CDRTabPane(CDRTab... tabs)
	{
		super(0);
		getStyleClass().add( "cdr-tab-pane" );
		
		//
		// Toolbar
		// 
		_tabBar = new HBox(0);
		_tabBar.setFillHeight(true);
		_tabBar.getStyleClass().addAll( "cdr-tabs" );
		_tabBar.setMinHeight( UIUtils.SP(36) );
		
		//
		// Content
		// 
		_contentPane = new StackPane();
		_contentPane.setMaxWidth(Double.MAX_VALUE);
		_contentPane.setMaxHeight(Double.MAX_VALUE);
		VBox.setVgrow(_contentPane, Priority.ALWAYS);
		
		_tabBar.getChildren().addAll(tabs);
		getChildren().addAll( _tabBar, _contentPane);

		//
		// Ensure a tab is always selected
		// 
		_toggleGroup = new ToggleGroup();
		
        for (CDRTab tab : tabs)
        {
			tab.setToggleGroup( _toggleGroup );
			// Every content starts hidden, and the first selection below makes one visible.
			tab.getContent().setVisible(false);
			_contentPane.getChildren().add(tab.getContent());
        }
        
        _toggleGroup.selectedToggleProperty().addListener( (observable, oldTab, newTab) -> 
        {
        	CDRTab unselectedTab = (CDRTab) oldTab;
            CDRTab selectedTab = (CDRTab) newTab;
            
        	if (selectedTab == null)
        	{
        		CDRTab reselectTab;
        		
                if (unselectedTab != null)
                	reselectTab = unselectedTab;
                else 
                	reselectTab = (CDRTab)_tabBar.getChildren().get(0);
                
                // Deferred so the group finishes its current change before the selection is
                // changed again from inside its own listener.
                Platform.runLater( () -> _toggleGroup.selectToggle(reselectTab) );
        	}
            else
            {
	            if (unselectedTab != null) 
	            {
	            	unselectedTab.getContent().setVisible(false);
	            }
	
	            selectedTab.getContent().setVisible(true);
	            // Moving it to the end of the StackPane's children draws it above the hidden
	            // siblings.
	            selectedTab.getContent().toFront();
            }
        });
        
        // Runs after the listener is attached, so this first selection also shows the first tab's
        // content.
        _toggleGroup.selectToggle(tabs[0]);
	}
	
	public void selectTab( CDRTab tab )
	{
		_toggleGroup.selectToggle(tab);
	}
	
	public static class CDRTab extends ToggleButton
	{
		private Pane _content;
		
		public CDRTab(String text, Pane content)
		{
			getStyleClass().add("tab-toggle-button");
			
			setMaxWidth(Double.MAX_VALUE);
	        setMaxHeight(Double.MAX_VALUE);
			HBox.setHgrow(this, Priority.ALWAYS);
	        
			setText(text);
			_content = content;
			
			// Style class for the tab's content container.
			_content.getStyleClass().add( "cdr-tabs-content" );
		}
		
		public Pane getContent()
		{
			return _content;
		}
		
		public void setContent( Pane content )
		{
			// Replaces the stacked pane in place, keeping its visibility and style class.
			content.getStyleClass().add( "cdr-tabs-content" );
			// When the old content already sits in a Pane, the new one takes its slot and its
			// visibility, so a selected tab keeps showing. Otherwise only the field is swapped.
			if (_content.getParent() instanceof Pane)
			{
				Pane parent = (Pane) _content.getParent();
				content.setVisible(_content.isVisible());
				parent.getChildren().set(parent.getChildren().indexOf(_content), content);
			}
			_content = content;
		}
	}
}
