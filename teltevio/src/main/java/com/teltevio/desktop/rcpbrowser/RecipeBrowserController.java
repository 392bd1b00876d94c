/*
 * Runs the recipe browser's commands and reacts to collection and recipe events from two event
 * buses: it holds the folder, tag, recipe and search managers and uses them to create, edit,
 * delete, import, print, export and email recipes and to manage folders and tags. When a
 * collection opens, a background SQL task loads folders, tags and the recipe lookup and then runs
 * an unfiltered search. When FirstSearchResultReceived arrives, the folder and tag loaded events
 * are fired, followed by RecipeCollectionReadyEvent. RecipeBrowserState holds the current query
 * result and selection, which the search, save and delete handlers update and which next/previous
 * navigation reads. Database work goes through SqlExecutor, SyncDelayedCommand or plain threads,
 * and errors are shown through ErrorHandler.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.ClientCoreRes;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.data.BasicSqlTask;
import com.teltevio.clientcore.data.ITransactionManager;
import com.teltevio.clientcore.data.SqlExecutor;
import com.teltevio.clientcore.data.SqlTask;
import com.teltevio.clientcore.indexer.ISearchClient;
import com.teltevio.clientcore.indexer.RecipeQuery;
import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.clientcore.rcpbrowser.IFolderManager;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEvent;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.clientcore.rcpbrowser.IRecipeManager;
import com.teltevio.clientcore.rcpbrowser.ITagManager;
import com.teltevio.clientcore.rcpbrowser.RecipeManager;
import com.teltevio.clientcore.rcpbrowser.SearchClient;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.items.Tag;
import com.teltevio.commons.utils.AsyncException;
import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.GlobalActions;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.MainApp;
import com.teltevio.desktop.MessageBox;
import com.teltevio.desktop.R;
import com.teltevio.desktop.calendar.views.AddToCalendarDialog;
import com.teltevio.desktop.controls.ConfirmDialog;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.docimport.DocImportWindow;
import com.teltevio.desktop.email.EmailRecipeDialog;
import com.teltevio.desktop.export.RecipeToTextExporter;
import com.teltevio.desktop.printing.HtmlPreviewDialog;
import com.teltevio.desktop.printing.PrintOptions;
import com.teltevio.desktop.printing.PrintPreviewDialog;
import com.teltevio.desktop.printing.RecipePrinter;
import com.teltevio.desktop.rcpbrowser.actions.ToggleRecipeListViewModeAction;
import com.teltevio.desktop.rcpbrowser.explorator.EditFolderDialog;
import com.teltevio.desktop.rcpbrowser.explorator.EditTagDialog;
import com.teltevio.desktop.rcpbrowser.explorator.EnterRecipeUrlDialog;
import com.teltevio.desktop.rcpbrowser.viewer.WindowRecipeView;
import com.teltevio.desktop.rcpeditor.RecipeEditorWindow;
import com.teltevio.desktop.sync.SyncDelayedCommand;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javafx.application.Platform;
import javafx.geometry.Orientation;
import javafx.stage.FileChooser;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class RecipeBrowserController {
	
	private IFolderManager _folderManager;
	private ITagManager _tagManager;
	private ISearchClient _searchClient;
	private IRecipeManager _recipeManager;
    private IRcpBrowserEventBus _rcpBrowserEventBus;
	private RecipeBrowserPanel _browserPanel;
	/**
	 * Keyed by each action's fully qualified class name, so each action class has one slot;
	 * registering a second instance of the same class would replace the first.
	 */
	private Map<String, BaseAction> _actions;
	/**
	 * Holds the selection and the latest query result; created once in the constructor and cleared
	 * by reset() when the collection closes, never replaced.
	 */
	private RecipeBrowserState _state;
	
	public RecipeBrowserController(
			ISearchClient searchClient, 
			IRecipeManager recipeManager,
			IFolderManager folderManager,
			ITagManager tagManager,
			IAppEventBus appEventBus,
			IRcpBrowserEventBus rcpBrowserEventBus) {
		
		// Actions are built before any manager field is assigned; their constructors take nothing
		// from this controller, so this order does not matter to them.
		initActions();
		
		_folderManager = folderManager;
		_tagManager = tagManager;
		_searchClient = searchClient;
		_recipeManager = recipeManager;
		_rcpBrowserEventBus = rcpBrowserEventBus;
		
		// The state receives the browser event bus along with its starting flag and a vertical
		// orientation.
		_state = new RecipeBrowserState(rcpBrowserEventBus, false, Orientation.VERTICAL);
		
		// Without these two registrations none of the @Subscribe handlers below would be called,
		// because the handlers listen on both the application bus and the browser bus.
		appEventBus.register(this);
		_rcpBrowserEventBus.register(this);
	}
	
	private void initActions() {
		_actions = new HashMap<>();
		registerAction(new GlobalActions.NewRecipeAction());
		registerAction(new GlobalActions.ImportRecipeFromWebAction());
		registerAction(new ToggleRecipeListViewModeAction.SwitchToRecipeListModeAction());
		registerAction(new ToggleRecipeListViewModeAction.SwitchToRecipeGridModeAction());
		registerAction(new GlobalActions.ImportRecipeFromDocumentAction());
	}
	
    public IRcpBrowserEventBus getRcpBrowserEventBus() {
        return _rcpBrowserEventBus;
    }
	
	private void registerAction(BaseAction action) {
		// The getters below look up the same class-name keys, so a getter for an action that was
		// never registered returns null.
		_actions.put(action.getClass().getName(), action);
	}
	
	public BaseAction getNewRecipeAction() {
		return _actions.get(GlobalActions.NewRecipeAction.class.getName());
	}
	
	public BaseAction getImportRecipeFromWebAction() {
		return _actions.get(GlobalActions.ImportRecipeFromWebAction.class.getName());
	}
	
	public BaseAction getImportRecipeFromDocumentAction() {
		return _actions.get(GlobalActions.ImportRecipeFromDocumentAction.class.getName());
	}
	
	public BaseAction getSwitchToRecipeListModeAction() {
		return _actions.get(ToggleRecipeListViewModeAction.SwitchToRecipeListModeAction.class.getName());
	}
	
	public BaseAction getSwitchToRecipeGridModeAction() {
		return _actions.get(ToggleRecipeListViewModeAction.SwitchToRecipeGridModeAction.class.getName());
	}
	
    public RecipeBrowserPanel getBrowserPanel() {
        // The panel is created on the first request and the same instance is returned afterwards.
        if (_browserPanel == null) {
            _browserPanel = new RecipeBrowserPanel();
        }
        
        return _browserPanel;
    }
    
    public RecipeBrowserState getState() {
        return _state;
    }
	
	///////////////////////////////////////////////////////////////
	// Event handling
	//
	
	@Subscribe
	public void onCollectionOpened(AppEvents.CollectionOpenedEvent event) {
		MainApp.printElapsedTimeinceLaunch("CollectionOpenedEvent");

		// If opening fails, nothing is loaded and no search runs, so the views stay empty.
		if (!event._success) {
			return;
		}   
		
		// Now that the collection is ready, we can load the data to populate the views
		// and fire a search to get the data to show in the recipe view
		
		SqlTask<Void> task = new SqlTask<>();
		
		// The loads run in order on the SqlExecutor task: folders, tags and the recipe lookup,
		// then the first search; an exception in any step skips the steps after it.
		task.setTask(() -> {
            _folderManager.loadFolders(false);
            _tagManager.loadTags(false);
			_recipeManager.loadRecipeForListLookup();
			
	        // Fetch all the recipes.
			_searchClient.search(new RecipeQuery());
			MainApp.printElapsedTimeinceLaunch("First query launched");
			
			return null;
		});
		
		// Any failure during the loads or the search is reported with the open-collection error
		// text.
		task.setErrorCallback((Throwable e) -> {
            ErrorHandler.get().showErrorMessage(R.text("recipebrowsercontroller.erropencoll"), e);
        });
		
		SqlExecutor.run(task);
	}
	
	@Subscribe
    public void onCollectionClosed(AppEvents.CollectionClosedEvent event) {
        try {
            // Clears what onCollectionOpened loaded and then resets the selection; a failure here
            // is shown with the same message key used for opening.
            _folderManager.clear();
            _tagManager.clear();
			_recipeManager.clearRecipeForListLookup();
            
            // Reset the selection and other state
            _state.reset();
            
        } catch (Exception e) {
            ErrorHandler.get().showErrorMessage(R.text("recipebrowsercontroller.erropencoll"), e);
        }
    }
	
	@Subscribe
	public void onFirstSearchResultReceived(RecipeBrowserEvents.FirstSearchResultReceived event) {
        // Now that we know that some data is available, we can notify other views that they
        // can safely load the data and display it
		
		// Notify the folder tree that there is data to load and display
		_folderManager.fireFoldersLoadedEvent();
		
        // Notify the tag tree that there is data to load and display
        _tagManager.fireTagsLoadedEvent();
        
    	// Fire the collection ready event
        _rcpBrowserEventBus.post(new RecipeCollectionReadyEvent());
        
        // Print elapsed time since launch
        MainApp.printElapsedTimeinceLaunch("Collection fully opened");
	}
	
	@Subscribe
	public void onSearchResultReceivedEvent(SearchClient.OnSearchResultReceivedEvent event) {
	    // Each new result replaces the stored one; moveToNextRecipe and moveToPreviousRecipe index
	    // into this result.
	    _state.setCurrentQueryResult(event._queryResult);
	}
	
	@Subscribe
	public void onRecipeSavedEvent(RecipeManager.RecipeSavedEvent event) {
	    // The selection is read before the query is relaunched, and its id is then used to fetch a
	    // fresh RecipeForList; whatever getRecipeForList returns, including null, becomes the new
	    // selection.
	    IRecipeForList selectedRecipe = getState().getSelectedRecipe();
	    	    
		// We must rerun the current search so that the browser view shows the correct info
		// for the modified recipe
		_searchClient.relaunchLastQuery();
		
		// If any recipe is selected, we replace it with the exact same info from the updated recipe.
		if (selectedRecipe != null) {
			RecipeForList rcpForList = _recipeManager.getRecipeForList(selectedRecipe.getId());
			getState().setSelectedRecipe(rcpForList);
		}
	}
	
	@Subscribe
	public void onRecipeDeletedEvent(RecipeManager.RecipeDeletedEvent event) {
		// The selection is cleared only when the deleted id equals the selected recipe's id;
		// deleting any other recipe leaves it as it is.
		int selectedRecipeId = getState().getSelectedRecipeInfo().getRecipeId();
		if (event._recipeId == selectedRecipeId) {
			getState().setSelectedRecipe(null);
		}
		
		// Relaunch last search so that browser view is updated
		_searchClient.relaunchLastQuery();
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Interaction methods
	//
	
	public void importFromWeb() {
		// On OK, the main window switches to the web module and navigates to the URL entered in
		// the dialog; on any other result nothing happens.
		EnterRecipeUrlDialog dlg = new EnterRecipeUrlDialog(JfxAppComponents.getMainWindow().getWindow());
		if (dlg.openDialog() == StandardDialog.DialogResult.OK) {
			JfxAppComponents.getMainWindow().showAppModule(JfxAppComponents.getWebModule());
			JfxAppComponents.getWebModuleController().gotoUrl(dlg.getUrl(), true);
		}
	}
	
	/**
	 * Imports data from a document (.docx, .odt or .txt) chosen by the user.
	 */
	public void importFromDocument() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(R.text("importdoc.choosertitle"));
		fileChooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter(R.text("importdoc.files"), "*.docx", "*.odt", "*.txt"));
		// The last document directory is offered as the starting folder only if it is not blank
		// and still exists as a directory; otherwise the chooser's default is used.
		String initialDir = AppConfig.getConfigValues().lastSelectedDocDir;
		if (StringUtils.isNotBlank(initialDir)) {
			File dir = new File(initialDir);
			if (dir.isDirectory()) {
				fileChooser.setInitialDirectory(dir);
			}
		}
		File selectedFile = fileChooser.showOpenDialog(JfxAppComponents.getMainWindow().getWindow());
		// A null file means the user cancelled. The parent check guards the getParent() call on
		// the next line, and the directory is saved and committed before the import window opens.
		if (selectedFile != null && !selectedFile.isDirectory() && selectedFile.getParent() != null) {
			String dir = selectedFile.toPath().getParent().toString();
			AppConfig.getConfigValues().lastSelectedDocDir = dir;
			AppConfig.commitConfigValues();
			DocImportWindow docImportWindow = new DocImportWindow(selectedFile);
			docImportWindow.show();
		}
	}
	
	public void newRecipe() {
	    // Disallow creation of a recipe if no folder exist in the collection.
		if (disallowNewRecipeIfNoFolder()) {
		    return;
		}
		
		// The new recipe's folder is the one whose id the search model currently holds.
		int folderId = AppComponents.getRecipeSearchModel().getFolderId();
		Folder currentFolder = _folderManager.getFolder(folderId);
		
		try {
		    RecipeEditorWindow wnd = new RecipeEditorWindow(currentFolder);
		    wnd.show();
		} catch (Exception e) {
			ErrorHandler.get().showGenericErrorMessage(e);
		}
	}
	
	public void editRecipe(int recipeId) {
		// -1 is treated as "no recipe", so nothing is loaded.
		if (recipeId == -1) {
			return;
		}
		
		// The method reference resolves to editRecipe(Recipe, Folder), which matches
		// IRecipeLoadCallback; it runs on the JavaFX thread once loading finishes.
		loadFullRecipeWithFolder(recipeId, this::editRecipe);
	}

	
	public void editRecipe(Recipe recipe, Folder recipeFolder) {
		try {
		    RecipeEditorWindow wnd = new RecipeEditorWindow(recipe, recipeFolder);
		    wnd.show();
		} catch (Exception e) {
			ErrorHandler.get().showGenericErrorMessage(e);
		}
		
	}
	
	public void deleteRecipe(int recipeId) {
		if (recipeId == -1) {
			return;
		}
		
		// The loaded folder is ignored; only the full recipe is needed for the confirmation and
		// the delete.
		loadFullRecipeWithFolder(recipeId, (fullRecipe, recipeFolder) -> {
		    deleteRecipe(fullRecipe);
		});
	}
	
    public void deleteRecipe(Recipe recipe) {
        if (recipe == null) {
            return;
        }
        
        ConfirmDialog dlg = ConfirmDialog.createForStyledMessage();
        dlg.appendStyledMessage(R.text("recipebrowsercontroller.confirmdel") + "\n\n", null);
        dlg.appendStyledMessage(recipe.getTitle(), "medium");
        StandardDialog.DialogResult answer = dlg.openDialog();
        if (answer == StandardDialog.DialogResult.OK) {
            // The delete runs inside a SyncDelayedCommand, and its exceptions are caught inside
            // the command body, so a failure shows an error dialog instead of escaping exec().
            SyncDelayedCommand command = new SyncDelayedCommand(() -> {
                try {
                    _recipeManager.deleteRecipe(recipe, true);
                } catch (Exception e) {
                    ErrorHandler.get().showErrorMessage(R.text("recipebrowsercontroller.errdeletercp"), e);
                }
            }, true);
            command.exec();
        }
    }
	

	
    /**
     * Deletes the recipes with the specified IDs from the database, then
     * relaunches the last query so that the browser view is updated.
     */
	public void deleteRecipes(int[] selectedRecipes) {
		// A null or empty array does nothing. A single id goes through deleteRecipe(int), whose
		// confirmation shows the recipe title. For example, three ids produce one confirmation
		// whose message is formatted with 3.
		if (selectedRecipes == null || selectedRecipes.length == 0) {
			return;
		}
		
		if (selectedRecipes.length == 1) {
		    deleteRecipe(selectedRecipes[0]);
		    return;
		}
		
		String msg = MessageFormat.format(R.text("recipebrowsercontroller.confirmdelmultiple"), selectedRecipes.length);
		ConfirmDialog dlg = ConfirmDialog.create().withMessage(msg);
		StandardDialog.DialogResult answer = dlg.openDialog();
		if (answer == StandardDialog.DialogResult.OK) {
		    SyncDelayedCommand command = new SyncDelayedCommand(() -> {
		        try {
		            // Each full recipe is loaded in its own session, then deleted
		            for (int rcpId : selectedRecipes) {
		                Recipe fullRecipe;
		                try (ITransactionManager.DBTransaction t = AppComponents.getTransactionManager().openAutoCommitSession()) {
		                    fullRecipe = _recipeManager.loadRecipe(rcpId);
		                }
		                if (fullRecipe != null) {
		                    _recipeManager.deleteRecipe(fullRecipe, true);
		                    _searchClient.relaunchLastQuery();
		                }
		            }
		            
		        } catch (Exception e) {
		            ErrorHandler.get().showErrorMessage(R.text("recipebrowsercontroller.errdeletercp"), e);
		        }
		    }, true);
		    command.exec();
		}
	}
	
	/**
	 * Returns as soon as the thread starts; a save failure is reported through ErrorHandler from
	 * that thread and never reaches the caller.
	 */
	public void saveRecipe(Recipe recipe) throws Exception {
            new Thread(() -> {
                try {
                    _recipeManager.saveRecipe(recipe, false);
                } catch (Exception e) {
                    ErrorHandler.get().showErrorMessage(R.text("recipeditordialogv2.errsave"), e);
                }
            }).start();
	}
	
	public void addRecipeToCalendar(int recipeId) {
		// Uses the recipe manager from AppComponents rather than the injected one; if the lookup
		// returns null, no dialog opens.
		RecipeForList recipe = AppComponents.getRecipeManager().getRecipeForList(recipeId);
		if (recipe != null) {
			AddToCalendarDialog dialog = new AddToCalendarDialog(MainApp.get().getPrimaryStage(), recipe);
			dialog.openDialog();
		}
	}
	
	public void addNewFolder(Folder parent, Window parentWindow) {
		EditFolderDialog dialog = new EditFolderDialog(parentWindow, true, parent);
		if (dialog.openDialog() != StandardDialog.DialogResult.OK) {
			return;
		}
		
		String title = dialog.getFolderTitle();
		// The dialog can change the parent, so the parent read back from the dialog is used, not
		// the parent argument.
		Folder newParent = dialog.getFolderParent();
		// The SqlTask carries the error text shown if addFolder throws.
		SqlExecutor.run(new SqlTask<Void>(R.text("folderactions.errnew"), () -> {
            _folderManager.addFolder(title, newParent.getId());
            return null;
        }));
	}
	
	public void editFolder(Folder folder) {
		// The dialog is owned by the primary stage rather than by a caller-supplied window as in
		// addNewFolder.
		EditFolderDialog dialog = new EditFolderDialog(
		        MainApp.get().getPrimaryStage(), false, folder);
		if (dialog.openDialog() != StandardDialog.DialogResult.OK) {
			return;
		}
		
		String title = dialog.getFolderTitle();
		Folder parent = dialog.getFolderParent();
		// The update runs on a plain thread, and this method returns before it completes; the
		// folder keeps its id while its title and parent come from the dialog.
		new Thread(() -> {
				try {
					_folderManager.updateFolder(folder.getId(), title, parent.getId());
				} catch (Exception e) {
					ErrorHandler.get().showErrorMessage(R.text("folderactions.erredit"), e);
				}
			}).start();
	}
	
	public void deleteFolder(Folder folder) {
	    if (folder == null) {
            return;
        }
	    
	    // The confirmation shows the question, then the folder title in the "medium" style, then
	    // the warning text in the "warn" style.
	    ConfirmDialog dlg = ConfirmDialog.createForStyledMessage();
	    dlg.appendStyledMessage(R.text("folderactions.askdel") + "\n\n", null);
	    dlg.appendStyledMessage(folder.getTitle() + "\n\n", "medium");
	    dlg.appendStyledMessage(R.text("folderactions.warndel"), "warn");
	    StandardDialog.DialogResult answer = dlg.openDialog();
	    if (answer == StandardDialog.DialogResult.OK) {
	        SyncDelayedCommand command = new SyncDelayedCommand(() -> {
	            try {
	                _folderManager.deleteFolder(folder.getId());
	            } catch (Exception e) {
	                ErrorHandler.get().showErrorMessage(R.text("folderactions.opfail"), e);
	            }
	        }, true);
	        command.exec();
	    }
	}
	
	public void addNewTag(Tag parentTag, Window parentWindow) {
		EditTagDialog dialog = new EditTagDialog(parentWindow, true, parentTag);
		if (dialog.openDialog() != StandardDialog.DialogResult.OK) {
			return;
		}
		
		String title = dialog.getTagTitle();
		Tag newParent = dialog.getTagParent();
		
		// The anonymous BasicSqlTask builds the tag from the dialog's label and parent, adds it,
		// and reloads the tag list with true; failures go to onError.
		SqlExecutor.run(new BasicSqlTask() {
			public Object runAsync() throws Exception { 
			    Tag tag = new Tag();
				tag.setLabel(title);
				tag.setIdParent(newParent.getId());
				_tagManager.addNewTag(tag);
                _tagManager.loadTags(true);
				return null;
			}
			public void onError(AsyncException e) {
				ErrorHandler.get().showErrorMessage(R.text("tagactions.erradd"), e);
				}
		});
	}
	
	public void editTag(Tag tag, Window parentWindow) {
	    if (tag == null) {
            return;
        }
	    
        // A tag assigned to any recipe cannot be edited
        int nbrRecipeUsingTag = getNbrRecipeUsingTag(tag);
        if (nbrRecipeUsingTag > 0) {
            String msg = R.text("tagactions.canteditexplain")
                    + nbrRecipeUsingTag + R.text("tagactions.rcp") 
                    + (nbrRecipeUsingTag > 1 ? "s" : "") + R.text("tagactions.canteditexplain2");
            WarnDialog.create()
            .withTitle(R.text("tagactions.cantedit"))
            .withMessage(msg)
            .showAndWait();
            return;
        }   
        
		EditTagDialog dialog = new EditTagDialog(parentWindow, false, tag);
		if (dialog.openDialog() != StandardDialog.DialogResult.OK) {
			return;
		}
		
		String title = dialog.getTagTitle();
		Tag newParent = dialog.getTagParent();
		
		// The tags are reloaded after the update, inside the same task.
		SqlExecutor.run(new SqlTask<Void>(R.text("tagactions.eddedit"), () -> {
            _tagManager.updateTag(tag.getId(), title, newParent.getId());
            _tagManager.loadTags(true);
            return null;
        }));	
	}
	
	public void deleteTag(Tag tag, Window parentWindow) {
	    if (tag == null) {
            return;
        }
	    
		// We only check if the tag has been assigned to any recipe.
		// If yes, we don't allow deleting that tag
        int nbrRecipeUsingTag = getNbrRecipeUsingTag(tag);
		// Same usage check as editTag, but the message ends with the delete-specific explanation.
		if (nbrRecipeUsingTag > 0) {
			String msg = R.text("tagactions.canteditexplain")
			        + nbrRecipeUsingTag + R.text("tagactions.rcp")
			        + (nbrRecipeUsingTag > 1 ? "s" : "") 
			        + R.text("tagactions.cantdelexplain2");
			WarnDialog.create()
				.withTitle(R.text("tagactions.cantdelete"))
				.withMessage(msg)
				.showAndWait();
			return;
		}
		
        ConfirmDialog dlg = ConfirmDialog.createForStyledMessage();
        dlg.setMainHeader(R.text("tagactions.confirm"));
        dlg.appendStyledMessage(R.text("tagactions.areyousure") + "\n\n", null);
        dlg.appendStyledMessage(tag.getLabel(), "medium");
	    StandardDialog.DialogResult answer = dlg.openDialog();
	    if (answer == StandardDialog.DialogResult.OK) {
	    	SyncDelayedCommand command = new SyncDelayedCommand(() -> {
	    	    // The delete and commit run in an explicit transaction session that
	    	    // try-with-resources closes. If deleteTag throws, commit and the reload are
	    	    // skipped and the error is shown.
	    	    try (ITransactionManager.DBTransaction t = AppComponents.getTransactionManager().openTransactionSession()) {
	    	        _tagManager.deleteTag(tag.getId());
	    	        // The commit happens before loadTags, so the reload runs after the delete has
	    	        // been committed.
	    	        AppComponents.getTransactionManager().commit();
	    	        _tagManager.loadTags(true);
	    	    } catch (Exception e) {
	    	        ErrorHandler.get().showErrorMessage(R.text("tagactions.errdel"), e);
	    	    }
	    	}, true);
	    	command.exec();
	    }
	}
	
	
	
	public void openPrintRecipePreviewDialog(Recipe recipe, PrintOptions.OutputType outputType) {
		// The recipe's folder is resolved from the folder manager by the recipe's folder id, the
		// same way as in the export and email methods below.
		Folder folder = _folderManager.getFolder(recipe.getIdFolder());

		RecipePrinter recipePrinter = new RecipePrinter(recipe, folder, outputType); 
		
		Window parentWin = JfxAppComponents.getMainWindow().getWindow();
		new PrintPreviewDialog(recipePrinter, parentWin).show();
	}
	
	public void openExportRecipeToHtmlDialog(Recipe recipe) {
        Folder folder = _folderManager.getFolder(recipe.getIdFolder());

        // The HTML preview always uses the HTML output type, whatever the print options would
        // otherwise choose.
        RecipePrinter recipePrinter = new RecipePrinter(recipe, folder, PrintOptions.OutputType.HTML); 
        
        Window parentWin = JfxAppComponents.getMainWindow().getWindow();
        new HtmlPreviewDialog(recipePrinter, parentWin).show();
	}
	
	/**
	 * Export the provided recipe to plain text.
	 * @param recipe the recipe to export
	 */
	public void exportRecipeToText(Recipe recipe) {
	    try {
	        Folder folder = _folderManager.getFolder(recipe.getIdFolder());
	        
	        RecipeToTextExporter exporter = new RecipeToTextExporter();
	        // The text is built before the chooser opens, so an export failure appears before any
	        // file dialog.
	        String text = exporter.exportRecipe(recipe, folder);
	        
	        FileChooser fileChooser = new FileChooser();
	        fileChooser.setInitialFileName(recipe.getTitle());
	        fileChooser.getExtensionFilters().addAll(
	                new FileChooser.ExtensionFilter(R.text("textfiles"), "*.txt"));

	        // Preselect the last selected directory for export, if any
	        String preselectedDir = AppConfig.getConfigValues().lastSelectedExportDir;
	        // The last export directory is used as the starting folder only if it is not blank and
	        // still exists.
	        if (StringUtils.isNotBlank(preselectedDir)) {
	            File dir = new File(preselectedDir);
	            if (dir.isDirectory()) {
	                fileChooser.setInitialDirectory(dir);
	            }
	        }
	        
	        File selectedFile = fileChooser.showSaveDialog(JfxAppComponents.getMainWindow().getWindow());
	        if (selectedFile != null) {
	            // This FileUtils overload writes with the platform default encoding.
	            FileUtils.write(selectedFile, text);
	            
	            // The export directory is remembered only after the file has been written without
	            // error.
	            AppConfig.getConfigValues().lastSelectedExportDir = selectedFile.getParent();
	            AppConfig.commitConfigValues();
	        }
	        
	    } catch (Exception e) {
            ErrorHandler.get().showGenericErrorMessage(e);
        }
	}
	
	public void openEmailRecipeDialog(Recipe recipe) {
	    Folder folder = _folderManager.getFolder(recipe.getIdFolder());
	    
	    try {
	        // Only the dialog's creation and display are guarded; the folder lookup above runs
	        // before the try block.
	        new EmailRecipeDialog(recipe, folder).show();
	    } catch (Exception e) {
	        ErrorHandler.get().showGenericErrorMessage(e);
	    }
	}
	
	/**
	 * Runs synchronously on the caller's thread through the recipe searcher, with a query whose
	 * only filter is this tag's id, and returns the total match count.
	 */
	public int getNbrRecipeUsingTag(Tag tag) {
		RecipeQuery query = new RecipeQuery();

		List<Integer> tags = new ArrayList<>(0);
		tags.add(tag.getId());
		query.setTags(tags);
		
		RecipeQueryResult result = AppComponents.getRecipeSearcher().executeRecipeQuery(query);
		return result.getTotalNbrRecipes();
	}
	
	//////////////////////////////////////////////
	// Utility methods
	//
	
	private boolean disallowNewRecipeIfNoFolder() {
		// When the collection has no folder, a warning is shown and true is returned, which makes
		// newRecipe stop.
		if (!_folderManager.containFolders()) {
			MessageBox.warning(
					R.text("recipebrowsercontroller.nofolder"), 
					R.text("recipebrowsercontroller.warnmustcreatefolder"));
			return true;
		}
		
		return false;
	}
	
	
	public void moveToNextRecipe() {
		if (_state.getSelectedRecipeInfo().hasNoSelection()) {
			return;
		}
		
		RecipeQueryResult result = _state.getCurrentQueryResult();
		if (result == null) {
		    return;
		}
		
		// The selection's index in the current result advances only while it is below the last
		// index. For example, with a total of 5, index 2 moves to 3 and index 4 stays.
		int ndx = _state.getSelectedRecipeInfo().getNdxInResult();
		if (ndx < result.getTotalNbrRecipes() - 1) {
			ndx++;
			IRecipeForList recipe = result.getRecipes().get(ndx);
			_state.setSelectedRecipe(recipe);
		}
	}
	
	public void moveToPreviousRecipe() {
		if (_state.getSelectedRecipeInfo().hasNoSelection()) {
			return;
		}
		
		RecipeQueryResult result = _state.getCurrentQueryResult();
		if (_state.getCurrentQueryResult() == null) {
		    return;
		}
		
		int ndx = _state.getSelectedRecipeInfo().getNdxInResult();
		// At index 0 the selection stays where it is; otherwise it moves one position back in the
		// current result.
		if (ndx > 0) {
			ndx--;
			IRecipeForList recipe = result.getRecipes().get(ndx);
			_state.setSelectedRecipe(recipe);
		}
	}
	
	/**
	 * Load errors are logged and turned into null, so a missing linked recipe produces the
	 * linked-recipe warning instead of an error dialog.
	 */
	public void openRecipeInWindow(UUID recipeId) {
	    SqlTask<Recipe> task = new SqlTask<>();
	    task.setTask(() -> {
            Recipe recipe = null;
            try {
                recipe = _recipeManager.loadRecipe(recipeId);
            } catch (Exception e) {
                Logger.error("Linked recipe has been deleted.", e);
            }
            return recipe;
	    });
	    
	    task.setResultCallback(result -> {
	        // The result callback receives an Object, which is cast back to the task's Recipe
	        // type.
	        Recipe recipe = (Recipe)result;
            if (recipe != null) {
                new WindowRecipeView(recipe).display();
            } else {
                MessageBox.warning(ClientCoreRes.text("global.warning"), ClientCoreRes.text("rcpbrowsercontroller.linkedrecipedel"));
            }
	    });
	    
	    SqlExecutor.run(task);
	}
	
    public void openRecipeInWindow(int recipeId) {
        // Here load errors are not caught in the lambda; SqlTask reports them with the generic
        // error text, and a null result shows nothing.
        SqlTask<Recipe> task = new SqlTask<>(R.text("global.error_occurred"), () -> {
            return AppComponents.getRecipeManager().loadRecipe(recipeId);
        });
        
        task.setResultCallback(result -> {
            Recipe recipe = (Recipe)result;
            if (recipe != null) {
                new WindowRecipeView(recipe).display();
            }
        });
        
        SqlExecutor.run(task);
	}
	
	/////////////////////////////////////////////////////
	// Utility methods used internally
	//

	
	/**
	 * Utility method to load the specified recipe and retrieve its folder from the folder manager.
	 * Once the recipe and folder have been loaded, they are passed to the provided callback
	 * @param recipeId the recipe to load
	 * @param callback the callback to call once the recipe is loaded.
	 */
	private void loadFullRecipeWithFolder(int recipeId, IRecipeLoadCallback callback) {
        // The recipe and its folder are read in the background task; any exception there,
        // including a failed load, is reported through onError with the read-recipe error text.
        SqlExecutor.run(new BasicSqlTask() {
            
            @Override
            public Void runAsync() throws Exception {
                Recipe fullRecipe = _recipeManager.loadRecipe(recipeId);
                Folder currentFolder = _folderManager.getFolder(fullRecipe.getIdFolder());
                
                // The callback is posted to the JavaFX Application Thread because it opens windows
                // and dialogs, which must be created on that thread.
                Platform.runLater(() -> {
                    callback.onRecipeLoaded(fullRecipe, currentFolder);
                });
                
                return null;
            }
            
            public void onError(AsyncException e) {
                ErrorHandler.get().showErrorMessage(R.text("recipebrowsercontroller.errreadrcp"), e);
            }
        });
	}
	
	/**
	 * Lets a caller pass a method reference or lambda that receives the loaded recipe and its
	 * folder, as editRecipe and deleteRecipe do.
	 */
	@FunctionalInterface
	interface IRecipeLoadCallback {
	    public void onRecipeLoaded(Recipe recipe, Folder folder);
	}
	
	
	
	///////////////////////////////////////////////////
	// Event classes
	//
	
	/**
	 * Event fired once the collection has been opened and the first search
	 * result has been received.
	 */
	public static class RecipeCollectionReadyEvent implements IRcpBrowserEvent { }

}
