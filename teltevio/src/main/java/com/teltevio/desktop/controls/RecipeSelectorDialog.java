/*
 * A dialog that wraps a RecipeSelectorPane, sets the header and button texts, and hands out the
 * recipe selected in the pane.
 */
package com.teltevio.desktop.controls;

import com.teltevio.commons.items.RecipeForList;
import com.teltevio.desktop.R;

import javafx.stage.Window;

public class RecipeSelectorDialog extends StandardDialog {

	private RecipeSelectorPane _recipeSelectorPane = new RecipeSelectorPane();
	
	public RecipeSelectorDialog(final Window owner, String subHeader) {
		super(owner);
		
		setContent(_recipeSelectorPane);
		
		setMainHeader(R.text("RecipeSelectorDialog.header"));
		if(subHeader != null)
			setSubHeader(subHeader);
		
		setOkButtonText(R.text("RecipeSelectorDialog.okbutton"));
		
		// The binding keeps the OK button disabled whenever the list has no selected recipe.
		_btOk.disableProperty().bind(_recipeSelectorPane.getSelectedRecipeProperty().isNull());
		
	}

	@Override
	public void onDialogShown() {
		
		// nothing
		
	}
	
	public RecipeForList getSelectedRecipe()
	{
		// Returns null when nothing is selected.
		return _recipeSelectorPane.getSelectedRecipeProperty().get();
	}
}
