/*
 * A combo box of tags. Its drop-down rows show each tag's full path joined by " > ", and the
 * closed box shows only the selected tag's title or the prompt text. Items come from a
 * FlatListTagModel through setTagModel.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.commons.items.Tag;
import com.teltevio.desktop.controls.CDRCombo;

import java.util.Iterator;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.control.ListCell;

public class TagCombo extends CDRCombo<Tag> {

	private Label _selectedTagLabel;

	public TagCombo() {
		setListCellFactory(listView -> new TagCell());
		setSelectedItemCellFactory(comboBox -> {
			// One label is created on the first call and reused afterwards; its text is refreshed
			// from the current value on each call.
			if (_selectedTagLabel == null) {
				_selectedTagLabel = new Label();
			}
			Tag selectedTag = getValue();
			if (selectedTag != null) {
				_selectedTagLabel.setText(selectedTag.getTitle());
			} else {
				_selectedTagLabel.setText(getPromptText());
			}
			return _selectedTagLabel;
		});
	}

	public void setTagModel(FlatListTagModel tagModel) {
		setItems(tagModel.getTagsItems());
	}

	static class TagCell extends ListCell<Tag> {

		@Override
		public void updateItem(Tag tag, boolean empty) {
			super.updateItem(tag, empty);

			if (tag != null) {
				// A path of Food, Dessert, Cake reads "Food > Dessert > Cake"; the separator is
				// added only when another entry follows.
				List<Tag> path = tag.getTagPath();

				StringBuffer text = new StringBuffer("");
				Iterator<Tag> iterator = path.iterator();
				while (iterator.hasNext()) {
					Tag t = iterator.next();
					text.append(t.getTitle());
					if (iterator.hasNext()) {
						text.append(" > ");
					}
				}
				setText(text.toString());
			} else {
				setId(null);
				setText("");
			}
			// A preferred width of 1 together with wrapping lets long paths wrap instead of
			// setting the row's width.
			setPrefWidth(1);
			setWrapText(true);
		}
	}
}
