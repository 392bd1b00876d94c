package com.teltevio.desktop.grocery;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.desktop.IAppModule;
import com.teltevio.desktop.R;
import com.google.common.eventbus.Subscribe;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * Grocery tab. It stacks a to-do view and a lazily built editor in one pane, and the toolbar's
 * edit-mode button switches between them.
 */
public class GroceryAppModuleController extends StackPane implements IAppModule {

	private StackPane 				 	 _togglePane;
	private GroceryListTodoPane 		 _groceryListTodoPane;
	private GroceryListEditorPane 		 _groceryListEditorPane;
	private GroceryListEditorToolbar 	 _toolbar;
	
	private SimpleBooleanProperty		 _editModeEnabled;
	
    public GroceryAppModuleController() {
    	super();
 
        getStyleClass().add("backgroundPane");
        setPadding(new Insets(32, 0, 32, 0));
        
        AppComponents.getAppEventBus().register(this); // collection opened / closed
    }

			
    @Override
    public void onShowModule() {
		// Builds the UI on the first show only. Later shows just reload.
		if (_groceryListTodoPane == null) {
			_editModeEnabled = new SimpleBooleanProperty(false);
			
			_groceryListTodoPane = new GroceryListTodoPane();
			_toolbar = new GroceryListEditorToolbar(true);
			// Bidirectional, so toggling the button and setting _editModeEnabled both switch the
			// view.
			_toolbar.getEditModeToggleButton().selectedProperty().bindBidirectional(_editModeEnabled);
							
			StackPane.setAlignment(_groceryListTodoPane, Pos.CENTER);
			_togglePane = new StackPane(_groceryListTodoPane);
			
			BorderPane bp = new BorderPane();
			bp.getStyleClass().add("materialPaneShadow");
			bp.setMaxWidth(600);
			bp.setCenter(_togglePane);
			bp.setBottom(_toolbar);
			getChildren().add(bp);
			
			_editModeEnabled.addListener((obs, oldValue, editMode) -> {
				if (editMode) {
					showEditor(true);
				} else {
					showEditor(false);
				}
			});
		}
		
		loadGroceryListIfInitialized();
	}

	private void showEditor(boolean showEditor) {
		if (showEditor) {
			if (_groceryListEditorPane == null) {
				// Created on the first entry into edit mode. It stays in _togglePane and is only
				// brought to the front afterwards.
				_groceryListEditorPane = new GroceryListEditorPane(new GroceryListEditorController(null), false, false, false);
				_groceryListEditorPane.setPrefWidth(600);
				_groceryListEditorPane.setMaxWidth(600);
				_togglePane.getChildren().add(_groceryListEditorPane);
			}
			_groceryListEditorPane.toFront();
			Platform.runLater(() -> _groceryListEditorPane.onGroceryEditorShown()); // deferred to a later run of the UI thread
		} else {
			// The editor exists here because edit mode starts false, so the first change is to
			// true and creates it.
			_groceryListEditorPane.onGroceryEditorClosed();
			_groceryListTodoPane.toFront();
			_groceryListTodoPane.loadGroceryList();
		}
		
		// only the active panel stays visible
		_groceryListEditorPane.setVisible(showEditor);
		_groceryListTodoPane.setVisible(!showEditor);
	}
	
	@Override
	public void onHideModule() {
		if (_groceryListEditorPane != null) {
			// Stops the editor's auto-save while the tab is hidden.
			_groceryListEditorPane.getGroceryListEditorController().stopAutoSave();
		}
	}

	@Override
	public Pane getModulePanel() {
		return this;
	}

	@Override
	public String getTabCssId() {
		return null;
	}
	
	@Override
	public int getOrderOfAppearance() {
		// Position among the tabs, and compareTo sorts lower values first.
		return 3;
	}

	@Override
	public int compareTo(IAppModule module) {
		return Integer.compare(this.getOrderOfAppearance(), module.getOrderOfAppearance());
	}
	
	@Override
	public String getTabLabel() {
		return R.text("masterheader.tab.grocery");
	}
	
	
	/**********************************************************************************************************/
	/** COLLECTION OPEN / CLOSING EVENTS																	***/
	/**********************************************************************************************************/
	
	@Subscribe
	public void onCollectionOpened(AppEvents.CollectionOpenedEvent e) {
		// Only a successful opening re-enables the module after onCollectionClosing disabled it.
		if (e._success) {
			loadGroceryListIfInitialized();
			setDisable(false);
		}
	}

	@Subscribe
	public void onCollectionClosed(AppEvents.CollectionClosedEvent e) {
		
	}
	
	@Subscribe 
	public void onCollectionClosing(AppEvents.CollectionAboutToCloseEvent e) {
		// Disable components while the collection closes
		setDisable(true);
	}
	
	
	private void loadGroceryListIfInitialized() {
		if (_groceryListTodoPane != null) {
			// The editor is non-null here, because edit mode only becomes true through the
			// listener that runs showEditor(true).
			if (_editModeEnabled.get()) {
				_groceryListEditorPane.onGroceryEditorShown();
			} else {
				_groceryListTodoPane.loadGroceryList();
			}
		}
	}
	
}
