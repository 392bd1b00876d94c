/*
 * A sort-field picker built on CDRCombo that reports user selections to one listener. It also lets
 * callers set the selection from code without triggering that listener. syncSelection raises
 * _blockSelectionEvent around select, and the selection-change lambda added by
 * setSelectionListener checks that flag. The closed combo shows the selected field's label with a
 * sort icon, and each list row shows the label of its sort field.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.commons.items.RecipeSortFields;
import com.teltevio.desktop.controls.CDRCombo;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.control.Label;
import javafx.scene.control.ListCell;

public class SortComboBox
	extends CDRCombo<RecipeSortFields>
{
	/**
	 * True only during syncSelection. Selection-property listeners run synchronously inside
	 * select, so they see the flag.
	 */
	private boolean _blockSelectionEvent;
	private ISelectionListener _listener;

	//-------------------------------------------------
	// Constructor
	//-------------------------------------------------
	public SortComboBox(RecipeSortFields... sortFields)
	{
		// The width is passed to CDRCombo after scaling through UIUtils.SP.
		super((int) UIUtils.SP(140));
		setId("sortComboBox");
		setMaxHeight(Double.MAX_VALUE);

		setSelectedItemCellFactory( (unused) ->
		{
			// With no selection, the displayed text is empty.
			RecipeSortFields selectedItem = getSelectionModel().getSelectedItem();
			String text = selectedItem != null? selectedItem.getLabel(): "";
			return new Label(text, MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.SORT, "24px"));
		});

		setListCellFactory((listView) -> new SortFieldCell());
		// The items appear in the order of the varargs.
		getItems().addAll(sortFields);
	}

	//-------------------------------------------------
	//-------------------------------------------------
	public void setSelectionListener(ISelectionListener listener)
	{
		_listener = listener;

		// The lambda reads _listener each time it runs, so it calls whichever listener was set
		// most recently. Until this method is called, no notification is sent.
		getSelectionModel().selectedItemProperty()
		.addListener( (observable, oldValue, newValue) ->
		{
				if (!_blockSelectionEvent)
					_listener.onSortOptionSelected(newValue);
		});
	}

	//-------------------------------------------------
	// Select without notifying the listener
	//-------------------------------------------------
	public void syncSelection(RecipeSortFields sortField)
	{
		// If sortField is already selected, the property does not change and no event fires either
		// way.
		_blockSelectionEvent = true;
		getSelectionModel().select(sortField);
		_blockSelectionEvent = false;

	}

	//-------------------------------------------------
	//-------------------------------------------------
	@FunctionalInterface
	public interface ISelectionListener
	{
		void onSortOptionSelected(RecipeSortFields newOption);
	}

	//-------------------------------------------------
	//-------------------------------------------------
	public static class SortFieldCell
		extends ListCell<RecipeSortFields>
	{
		@Override
		protected void updateItem(RecipeSortFields item, boolean empty)
		{
			// The super call must come first so that the cell's item and empty state are updated.
			super.updateItem(item, empty);

			// Cells are reused, so empty or null items must reset the text rather than keep the
			// previous label.
			if (item != null)
				setText(item.getLabel());
			else
				setText("");
		}
	}
}
