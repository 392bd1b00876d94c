package com.teltevio.desktop.rcpeditor;

import com.teltevio.commons.items.Tag;
import com.teltevio.desktop.R;
import com.teltevio.desktop.UI;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.Collection;
import java.util.Iterator;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

/**
 * Panneau d'édition des tags d'une recette.
 */
public class TagsPane extends StackPane {

	private TagPopup _tagPopup;
	private SimpleListProperty<Tag> _tags = new SimpleListProperty<>(FXCollections.observableArrayList());
	private FadeTransition _fadeAddTagButton;
	private Label _noTagMsg = new Label(R.text("tagpanel.notags"));
	private final FlowPane _tagLayout;

	/**
	 * parentPane receives the popup's overlay and must contain this pane for the hole to line up.
	 */
	public TagsPane(Pane parentPane) {
		super();
		_noTagMsg.getStyleClass().add("pale-text");
		// panel background used to show a border
		Pane border = new StackPane();
		border.setId("tagPaneBorder");

		HBox tagPaneLayout = new HBox();
		tagPaneLayout.setId("tagPaneLayout");
		tagPaneLayout.setMinHeight(UIUtils.SP(62));
		tagPaneLayout.setAlignment(Pos.CENTER);
		tagPaneLayout.setSpacing(UIUtils.SP(6));

		// just a simple button to add tags
		Text tagIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.TAG_MULTIPLE, "24px");
		Button btAddTag = new Button("", tagIcon);
		// show tag popup : creates a popup that redefines the background with an opening corresponding to
		// the panel
		btAddTag.setOnAction((ActionEvent ae) -> {
			// Only one popup at a time. The reference is cleared when the popup reports itself
			// hidden.
			if (_tagPopup == null) {
				if (_fadeAddTagButton == null) {
					_fadeAddTagButton = new FadeTransition(UI.DEFAULT_FADE_DURATION, btAddTag);
					_fadeAddTagButton.setDelay(Duration.millis(150));
				}

				_tagPopup = new TagPopup(parentPane, this);
				// The add button fades out as the popup opens and back in when it closes, after a
				// 150 ms delay.
				_tagPopup.visiblePropertyProperty().addListener((observable, oldValue, newValue) -> {
					// called when tag popup is closed
					if (newValue == false) {
						_tagPopup = null;
						// show Add tag button
						_fadeAddTagButton.setToValue(1);
					} else {
						// hide Add tag button
						_fadeAddTagButton.setToValue(0);
					}
					_fadeAddTagButton.play();
				});

				// show popup
				_tagPopup.show();
			}
		});

		_tagLayout = new FlowPane();
		_tagLayout.setAlignment(Pos.CENTER_LEFT);
		ScrollPane scrollTags = new ScrollPane(_tagLayout);
		scrollTags.setFitToHeight(false);
		scrollTags.setFitToWidth(true);
		scrollTags.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

		tagPaneLayout.getChildren().addAll(btAddTag, scrollTags);
		getChildren().addAll(border, tagPaneLayout);

		// message shown while there are no tags
		_noTagMsg.setWrapText(true);
		_noTagMsg.setTextAlignment(TextAlignment.CENTER);
		StackPane.setMargin(_noTagMsg, new Insets(0, UIUtils.SP(6), 0, btAddTag.getWidth() + UIUtils.SP(18)));
		btAddTag.widthProperty().addListener((observable, oldValue, newValue) -> StackPane.setMargin(_noTagMsg,
				new Insets(0, UIUtils.SP(6), 0, newValue.doubleValue() + UIUtils.SP(18))));
		getChildren().add(_noTagMsg);

		// rebuild the tag labels when the tag list changes
		_tags.addListener((InvalidationListener) observable -> Platform.runLater(this::layoutTagLabel));
	}

	private void layoutTagLabel() {
		_tagLayout.getChildren().clear();
		// The message shows only for an empty list. A list holding only the root hides it yet
		// shows no pill.
		if (_tags.size() > 0) {
			getChildren().remove(_noTagMsg);
		} else {
			// show noTagMsg again
			if (_noTagMsg.getParent() == null) {
				getChildren().add(_noTagMsg);
			}
		}
		for (Tag tag : _tags) {
			// exclude root
			if (tag.getIdParent() == Tag.ROOT_PARENT_ID) {
				continue;
			}
			TagLabel tagLabel = new TagLabel(tag);
			// handle label click to remove label
			tagLabel.setOnMouseClicked(event -> {
				onTagPillClicked(event);
			});
			FlowPane.setMargin(tagLabel, new Insets(2, 2, 2, 2));
			_tagLayout.getChildren().add(tagLabel);
		}
	}

	/**
	 * With the popup open, removal goes through the tree so its checks stay in step. Otherwise the
	 * tag and every tag for which isChildOf holds are removed here.
	 */
	private void onTagPillClicked(MouseEvent mouseEvent) {
		TagLabel source = (TagLabel) mouseEvent.getSource();

		// tag selector is shown? uncheck in tagSelectorListView
		if (_tagPopup != null) {
			_tagPopup.uncheck(source._tag);
		}
		// tag selector popup inactive
		else {
			// remove children of selected tag
			Iterator<Tag> iterTag = _tags.iterator();
			while (iterTag.hasNext()) {
				Tag t = iterTag.next();
				if (t.isChildOf(source._tag)) {
					iterTag.remove();
				}
			}
			// remove selected tag
			_tags.remove(source._tag);
		}
	}

	/**
	 * Replaces the whole list, which triggers one rebuild.
	 */
	public void setTags(Collection<Tag> tags) {
		_tags.setAll(tags);
	}

	SimpleListProperty<Tag> tagsProperty() {
		return _tags;
	}

}
