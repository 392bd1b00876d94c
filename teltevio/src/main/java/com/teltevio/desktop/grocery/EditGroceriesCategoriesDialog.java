/*
 * Lets the user edit the grocery categories as plain text, one category per line. When the dialog
 * is shown, the grocery list manager loads the categories through a callback, which fills the text
 * area. Accepting sorts the lines and hands them to the manager to save. The base class accept
 * step runs only after the save callback reports success.
 */
package com.teltevio.desktop.grocery;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.GroceriesCategories;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.utils.UIUtils;

import java.text.Collator;
import java.util.Arrays;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

import org.apache.commons.lang3.StringUtils;

public class EditGroceriesCategoriesDialog extends StandardDialog {

	/**
	 * Shared by the load and save paths, so each line of its text is one category.
	 */
	private final TextArea _editor;
	
	public EditGroceriesCategoriesDialog(Window owner) {
		super(owner);
		
		setMainHeader(R.text("edit-groceries-categ.title"));
		setSubHeader(R.text("edit-groceries-categ.header"));
		
		
		_editor = new TextArea();
		_editor.setPrefRowCount(16);
		_editor.setWrapText(false);
		StackPane.setMargin(_editor, new Insets(0, 0, UIUtils.DEFAULT_PADDING, 0));
		
		setContent(_editor);
		
		setOkButtonText(R.text("global.save"));
	}
	
	/**********************************************************************************************************/
	/*** OVERRIDDEN METHODS																					***/
	/**********************************************************************************************************/
	
	@Override
	public void onDialogShown() {
		AppComponents.getGroceryListManager().loadCategories(value -> {
				GroceriesCategories categories = (GroceriesCategories)value;
				List<String> list = categories.getAsList();
				StringBuilder buffer = new StringBuilder();
				for (String categ: list) {
					// Each category, the last included, gets a trailing newline, so "a","b"
					// becomes "a\nb\n".
					buffer.append(categ).append("\n");
				}
				_editor.setText(buffer.toString());
		});
	}
	
	@Override
	public void acceptDialog() {
		saveCategories();
	}
	
	
	/**********************************************************************************************************/
	/*** SAVE																								***/
	/**********************************************************************************************************/
	
	private void saveCategories() {
		String text = _editor.getText();
		// Split on "\n" drops empty tokens, so "b\n\na\n" yields ["b","a"] and blank lines vanish;
		// duplicates are kept.
		String[] categs = StringUtils.split(text, "\n");
		List<String> sortedCategs = Arrays.asList(categs);
		// The default-locale Collator orders ["b","a"] as ["a","b"]; the fixed-size list from
		// asList still allows an in-place sort.
		sortedCategs.sort(Collator.getInstance());
		
		StringBuilder buffer = new StringBuilder();
		for (String categ : sortedCategs) {
			buffer.append(categ).append("\n");
		}
		
		AppComponents.getGroceryListManager().saveCategories(buffer.toString(), success -> {
			if ((boolean)success == true) {
				// Calling super here and not in acceptDialog means a failed save skips the base
				// accept step and leaves the edited text in place.
				super.acceptDialog();
			}
		});
	}

}
