/*
 * Connects a GroceryListEditor to the grocery list manager and the app event bus. Showing the
 * editor registers this controller for list-cleared and synced-from-server events, loads the list
 * and starts autosave. Hiding it unregisters and cancels the timer. Autosave sends only what the
 * editor reports as changed or removed since the previous save.
 */
package com.teltevio.desktop.grocery;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.grocery.GroceryListEvents;
import com.teltevio.clientcore.grocery.IGroceryListManager;
import com.teltevio.clientcore.synch.SyncEvents;
import com.teltevio.commons.items.GroceryListItem;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

public class GroceryListEditorController {
    private final GroceryListEditor _groceryListEditor;
    private Timer _autoSaveTimer;
    /**
     * Gates startAutoSaveIfNeeded, so the timer only runs between onEditorShown and
     * onEditorHidden.
     */
    private boolean _isShown = false;
    private Runnable _closeEditorEventHandler;

    public GroceryListEditorController(Runnable closeEditorEventHandler) {
        _groceryListEditor = new GroceryListEditor();
        _closeEditorEventHandler = closeEditorEventHandler;
    }

    public GroceryListEditor getGroceryListEditor() {
        return _groceryListEditor;
    }

    public void removeLinesWithText(String lineText) {
        _groceryListEditor.removeLinesWithText(lineText);
    }

    public void appendNewLine(String lineText) {
        _groceryListEditor.appendNewLine(lineText);
    }

    @Subscribe
    public void onGroceryListCleared(GroceryListEvents.GroceryListClearedEvent event) {
        loadGroceryList();
    }

    @Subscribe
    public void onGroceryListSynced(SyncEvents.GroceryListItemsSynchedFromServerEvent event) {
        loadGroceryList();
    }

    public void onEditorShown() {
        _isShown = true;
        AppComponents
                .getAppEventBus()
                .register(this);
        // Loading comes after registering, so a sync or clear event that fires during or after the
        // load still reloads the editor.
        loadGroceryList();
        startAutoSaveIfNeeded();
    }

    public void onEditorHidden() {
        _isShown = false;
        AppComponents
                .getAppEventBus()
                .unregister(this);
        stopAutoSave();
    }

    public void stopAutoSave() {
        if (_autoSaveTimer != null) {
            _autoSaveTimer.cancel();
            _autoSaveTimer = null;
        }
    }

    /**
     * Does nothing while hidden or while a timer already exists, so repeated calls never stack
     * timers.
     */
    public void startAutoSaveIfNeeded() {
        if (!_isShown) {
            return;
        }

        if (_autoSaveTimer == null) {
            // A daemon timer thread does not keep the JVM alive on exit.
            _autoSaveTimer = new Timer("GroceryAutosaveTimer", true);
            TimerTask saveTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer thread, so the save is posted to the JavaFX
                    // thread, where the line editors can be read.
                    Platform.runLater(GroceryListEditorController.this::saveGroceryList);
                }
            };
            // The first save runs 2000 ms after start, then every 250 ms.
            _autoSaveTimer.schedule(saveTask, 2000, 250);
        }
    }

    public void loadGroceryList() {
        IGroceryListManager groceryListManager = AppComponents.getGroceryListManager();
        groceryListManager.loadGroceryListItems(_groceryListEditor::loadGroceryListItems);
    }

    private void saveGroceryList() {
        // This call also clears the editor's pending removals, so each removed line is sent in one
        // save only.
        List<GroceryListItem> modifiedItems = _groceryListEditor.getModifiedItems();
        if (modifiedItems == null || modifiedItems.size() == 0) {
            // Nothing to save:
            return;
        }

        AppComponents
                .getGroceryListManager()
                .saveGroceryListItems(modifiedItems, success -> {

                });
    }

    void closeEditor() {
        // With no handler given, closing does nothing.
        if (_closeEditorEventHandler != null) {
            _closeEditorEventHandler.run();
        }
    }
}
