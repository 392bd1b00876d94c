/*
 * Dialog that hosts a recipe selector pane and exposes the recipe picked in it; the optional
 * sub-header is set only when it is non-null.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.commons.items.RecipeForList;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.RecipeSelectorPane;
import com.teltevio.desktop.controls.StandardDialog;

import javafx.stage.Window;

public class RecipeSelectorForCalendarDialog extends StandardDialog
{
    private RecipeSelectorPane _recipeSelectorPane = new RecipeSelectorPane();

    public RecipeSelectorForCalendarDialog(Window owner, String subHeader)
    {
        super(owner, "contentPaneGray");

        setContent(_recipeSelectorPane);

        setMainHeader(R.text("RecipeSelectorDialog.header"));
        if ( subHeader!=null)
            setSubHeader(subHeader);

        setOkButtonText(R.text("RecipeSelectorDialog.okbutton"));

        // OK is disabled whenever the selector's recipe property is null.
        _btOk.disableProperty().bind( _recipeSelectorPane.getSelectedRecipeProperty().isNull() );
    }

    public RecipeForList getSelectedRecipe()
    {
        // Returns the pane's current selection, which may be null.
        return _recipeSelectorPane.getSelectedRecipeProperty().get();
    }

    @Override
    public void onDialogShown()
    {

    }

}
