package com.teltevio.desktop.web;

import com.teltevio.desktop.rcpeditor.RecipeEditor;

import javafx.scene.layout.Pane;

/**
 * View contract driven by BaseWebImportController through _view. getRecipeEditor is dereferenced
 * on every import, so it must return an editor by then.
 */
public interface IWebModuleLayout {

    public void init();

    /** get the root view node  */
    public Pane getRootPane();

    public WebModuleToolbar getMainToolbar();

    /** Get the browser Pane*/
    public WebBrowserPane getWebBrowserPane();

    public RecipeEditor getRecipeEditor();

    // ------------------------------------------------
    public void openEditorForm();

    public void closeEditorForm();

    // ------------------------------------------------
    public void openSearchPane();


    // ------  others ----------------------------------

    public void setUIEnabled(boolean isEnabled);

    /** show or hide the autoimport in progress panel */
    public void showAutoImportLoadingPanel(boolean show);

    public void showAutoImportFailedFeedback();



}
