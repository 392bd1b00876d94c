/*
 * Builds an overlay popup inside a parent pane where the user checks tags in a tree, and pushes
 * the checked set back to a TagsPane. The constructor lays out the shapes from the current
 * positions of both panes, pre-checks the pane's tags and registers the tree on the app event bus.
 * show() then adds the overlay and popup and fades them in, and hide() takes them away again. A
 * resize of the parent closes the popup at once. Once the popup leaves its parent, the tree is
 * unregistered and the resize listener is removed.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.Tag;
import com.teltevio.desktop.R;
import com.teltevio.desktop.UI;
import com.teltevio.desktop.controls.TagsSelectorTreeView;
import com.teltevio.desktop.controls.tree.CDRTreeView;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.InnerShadow;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

public class TagPopup implements CDRTreeView.IItemCheckedListener {

	private Pane _parentPane;
	private Shape _overlayWithHole;
	private StackPane _popup;
	private TagsPane _tagsPane;
	private TagsSelectorTreeView _tagSelectorView;
	FadeTransition _fadeTransition;
	private SimpleBooleanProperty _visibleProperty = new SimpleBooleanProperty(false);
	/**
	 * Any change to the parent's layout bounds while the popup is visible hides it without a fade,
	 * because the shapes were sized for the old bounds.
	 */
	private ChangeListener<Bounds> _parentSizeListener = (observable, oldValue, newValue) -> {
		if (_visibleProperty.get()) {
			hide(false);
		}
	};

	public TagPopup(Pane parentPane, TagsPane tagsPane) {
		_parentPane = parentPane;
		_tagsPane = tagsPane;
		init(tagsPane);

		_parentPane.layoutBoundsProperty().addListener(_parentSizeListener);
		// The popup's parent changing from a pane to null, which happens on removal in hide or at
		// the end of the fade, undoes the registrations made in this constructor.
		_popup.parentProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
			if (oldValue != null && newValue == null) {
				AppComponents.getAppEventBus().unregister(_tagSelectorView);
				_parentPane.layoutBoundsProperty().removeListener(_parentSizeListener);
			}
		});

		// check tags selected in tag panel
		List<Integer> tags = tagsPane.tagsProperty().stream().mapToInt(value -> value.getId()).boxed()
				.collect(Collectors.toList());

		// The tree's checked state is seeded from the ids of the tags the pane already holds,
		// before the tree starts receiving bus events.
		_tagSelectorView.getModelAdapter().setItemsChecked(tags);
		AppComponents.getAppEventBus().register(_tagSelectorView);
	}

	public SimpleBooleanProperty visiblePropertyProperty() {
		return _visibleProperty;
	}

	public void uncheck(Tag tag) {
		// After unchecking, the whole checked set is pushed back, so the pane's list is replaced
		// rather than edited one tag at a time.
		_tagSelectorView.uncheckTag(tag);
		// set selected tags
		onItemsChecked(_tagSelectorView.getModelAdapter().getCheckedItems());
	}

	/**
	 * Reads the live layout of both panes, so it needs them to be laid out already. The sizes
	 * computed here stay fixed for the life of this popup.
	 */
	public void init(TagsPane tagsPane) {

		Bounds parentBounds = _parentPane.getLayoutBounds();

		// Anchoring position of tag popup.
		// Parent scene coordinates.
		Bounds parentBoundsInScene = _parentPane.localToScene(_parentPane.getLayoutBounds());
		Bounds tagsPaneBoundsInScene = tagsPane.localToScene(tagsPane.getLayoutBounds());

		// The tags pane's top-left corner is converted to parent-local coordinates by subtracting
		// scene positions. For example, a tags pane at scene x 620 inside a parent at scene x 20
		// gives an anchor x of 600.
		double tagPaneXInParent = tagsPaneBoundsInScene.getMinX() - parentBoundsInScene.getMinX();
		double tagPaneYInParent = tagsPaneBoundsInScene.getMinY() - parentBoundsInScene.getMinY();
		Point2D anchor = new Point2D(tagPaneXInParent, tagPaneYInParent);

		// size of tag popup
		double width = anchor.getX() - parentBounds.getMinX() - UIUtils.SP(48);
		double heigth = _parentPane.getHeight() - UIUtils.SP(64);
		// The width is the space left of the anchor minus 48 sp and the height is the parent
		// height minus 64 sp, capped at 450 and 750 sp.
		width = Math.min(UIUtils.SP(450), width);
		heigth = Math.min(UIUtils.SP(750), heigth);

		// the popup background
		Rectangle rect = new Rectangle(width, heigth);
		// the arrow pointing to Add button
		Rectangle arrow = new Rectangle(24, 24);

		rect.setArcHeight(2);
		rect.setArcWidth(2);

		// The background's right edge sits 8 sp left of the anchor, and its top is 48 px down. The
		// 24 px square is centred on that right edge, 16 px below the anchor's y, and rotated 45
		// degrees so that it forms the arrow.
		rect.setTranslateX(anchor.getX() - rect.getWidth() - UIUtils.SP(8));
		rect.setTranslateY(48);

		arrow.setTranslateX(rect.getTranslateX() + rect.getWidth() - arrow.getWidth() / 2);
		arrow.setTranslateY(anchor.getY() + 16);
		arrow.setRotate(45);

		// The union merges the background and the arrow into one styled shape.
		Shape popupShape = Shape.union(rect, arrow);
		popupShape.getStyleClass().add("tagpopupshape");

		// alleged opening of the tag panel
		Rectangle hole = new Rectangle(tagsPane.getWidth(), tagsPane.getHeight());
		hole.setArcWidth(2);
		hole.setArcHeight(2);
		// The hole matches the tags pane's rectangle at the anchor and is then grown by 1 px on
		// every side. For example, a 300 by 62 pane gives a 302 by 64 hole.
		hole.setX(anchor.getX());
		hole.setY(anchor.getY());
		// enlarge the hole by 1 px on each side
		hole.setX(hole.getX() - 1);
		hole.setWidth(hole.getWidth() + 2);
		hole.setY(hole.getY() - 1);
		hole.setHeight(hole.getHeight() + 2);

		// the background overlay
		Rectangle overlay = new Rectangle(_parentPane.getWidth(), _parentPane.getHeight());
		// the background with hole
		_overlayWithHole = Shape.subtract(overlay, hole);
		// Subtracting the hole leaves a translucent white veil over the whole parent except the
		// tags pane. Clicks in the opening therefore still reach that pane.
		_overlayWithHole.setFill(Color.rgb(255, 255, 255, 0.75));

		// build the popup

		VBox rootTagPane = new VBox();
		_popup = new StackPane(popupShape, rootTagPane);
		StackPane.setMargin(rootTagPane, new Insets(0, 16, 8, 0));
		// The popup is unmanaged, so the parent's layout does not move or resize it. Min, max and
		// pref sizes plus the explicit resize all fix it to the background rectangle, and the
		// translation puts it over that rectangle.
		_popup.setManaged(false);
		_popup.setId("tagAddPopup");
		_popup.setMinWidth(rect.getWidth());
		_popup.setMinHeight(rect.getHeight());
		_popup.setMaxWidth(_popup.getMinWidth());
		_popup.setMaxHeight(_popup.getMinHeight());
		_popup.setPrefWidth(_popup.getMinWidth());
		_popup.setPrefHeight(_popup.getMinHeight());
		_popup.resize(_popup.getMinWidth(), _popup.getMinHeight());
		_popup.setTranslateX(rect.getTranslateX());
		_popup.setTranslateY(rect.getTranslateY());

		Node tagIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.TAG_MULTIPLE, "48px");
		tagIcon.setTranslateX(-4);
		Label headerText = new Label(R.text("ui_tagselectiondialog.header1"));
		headerText.getStyleClass().add("bold");
		BorderPane addTagHeader = new BorderPane();
		BorderPane.setMargin(tagIcon, new Insets(0, UIUtils.SP(6), 0, 0));
		BorderPane.setAlignment(tagIcon, Pos.CENTER);
		BorderPane.setAlignment(headerText, Pos.CENTER_LEFT);
		addTagHeader.setId("tagAddPopupHeader");

		addTagHeader.setLeft(tagIcon);
		addTagHeader.setCenter(headerText);

		// This popup is passed in as the checked-items listener, so checks in the tree arrive at
		// onItemsChecked.
		_tagSelectorView = new TagsSelectorTreeView(this, true);
		VBox.setVgrow(_tagSelectorView, Priority.ALWAYS);
		VBox.setMargin(_tagSelectorView, new Insets(UIUtils.SP(8), 0, 0, 0));

		rootTagPane.getChildren().addAll(addTagHeader, _tagSelectorView);

		// event processing
		_overlayWithHole.setOnMouseClicked(event -> hide(true));
		// A click right of the tree's edge plus 16 sp, which falls in the margin and arrow area,
		// closes the popup with a fade.
		_popup.setOnMouseClicked(event -> {
			if (event.getX() > _tagSelectorView.getLayoutBounds().getMaxX() + UIUtils.SP(16)) {
				hide(true);
			}
		});

		// Both nodes start transparent; show() fades them in.
		_overlayWithHole.setOpacity(0);
		_popup.setOpacity(0);
	}

	public void show() {
		// show tag popup

		_overlayWithHole.setOpacity(0);
		_popup.setOpacity(0);
		_tagsPane.setEffect(new InnerShadow(BlurType.GAUSSIAN, new Color(0.15, 0.15, 0.15, 0.5), 6, 0, 0, 0));
		// The overlay is added before the popup so that the popup is drawn above it.
		_parentPane.getChildren().addAll(_overlayWithHole, _popup);
		_visibleProperty.set(true);

		// A single transition is reused to fade both in and out. Its finish handler removes the
		// nodes only when the popup is no longer visible, so the nodes stay in place after a
		// fade-in.
		if (_fadeTransition == null) {
			_fadeTransition = new FadeTransition(UI.DEFAULT_FADE_DURATION, _overlayWithHole);
			_fadeTransition.setOnFinished(event -> {
				if (!_visibleProperty.get()) {
					_parentPane.getChildren().removeAll(_popup, _overlayWithHole);
				}
			});
		}
		// Binding the popup's opacity to the overlay's lets one transition fade both nodes.
		_popup.opacityProperty().bind(_overlayWithHole.opacityProperty());
		_fadeTransition.setToValue(1);
		_fadeTransition.play();
	}

	private void hide(boolean withFade) {
		_tagsPane.setEffect(null);
		// The visible flag turns false right away, before any fade ends, so listeners see the
		// closed state immediately.
		_visibleProperty.setValue(false);
		// The faded path relies on the transition that show() creates, and the nodes are removed
		// only when it finishes. Without a fade, the nodes are removed at once.
		if (withFade) {
			_fadeTransition.setToValue(0);
			_fadeTransition.play();
		} else {
			_parentPane.getChildren().removeAll(_popup, _overlayWithHole);
		}
	}

	@Override
	public void onItemsChecked(Collection<Integer> tagIds) {
		// The ids are resolved to Tag objects through the tag manager, and those objects replace
		// the tags pane's whole list.
		Set<Tag> tags = AppComponents.getTagManager().getTags(tagIds);
		_tagsPane.setTags(tags);
	}
}
