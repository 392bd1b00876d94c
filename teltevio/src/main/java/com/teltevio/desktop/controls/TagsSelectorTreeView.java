/*
 * A single-selection tree of tags with checkboxes, built on CDRTreeView with a TagTreeModel and
 * TagTreeCell rows. Cells come from a managed factory that registers each cell it creates, so the
 * view can later walk all live cells to redraw checkboxes and selection state. User selections are
 * forwarded to TagActions. A TagManager reload event rebuilds the model and reselects the previous
 * item while the selection handler is suppressed, then refreshes the cells on a later FX pulse.
 */
package com.teltevio.desktop.controls;

import com.teltevio.clientcore.rcpbrowser.TagManager;
import com.teltevio.commons.items.Tag;
import com.teltevio.desktop.controls.tree.CDRTreeCell;
import com.teltevio.desktop.controls.tree.CDRTreeView;
import com.teltevio.desktop.rcpbrowser.actions.TagActions;
import com.teltevio.desktop.rcpbrowser.explorator.TagContextMenu;
import com.teltevio.desktop.rcpbrowser.explorator.TagTreeModel;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.text.Text;

public class TagsSelectorTreeView extends CDRTreeView<Tag> {

	protected final TagActions _tagActions;
	protected final List<MenuItem> _editTagMenuItems;
	protected final TagContextMenu _tagContextMenu;
	/**
	 * Raised during onTagsReloaded so that the reselection done there does not reach TagActions as
	 * if the user had selected the tag.
	 */
	protected boolean _blockTagSelectionEvent;

	/**
	 * This factory is handed to the tree. registerNewCell records every cell it creates so
	 * iterateCells can visit them later.
	 */
	protected ManagedListCells<ListView<Tag>, ListCell<Tag>, CDRTreeCell<Tag>> _managedCellFactory = new ManagedListCells<>() {

		@Override
		public CDRTreeCell<Tag> call(ListView<Tag> listView) {
			// createCell is overridable, so a subclass can supply another cell type and still keep
			// the registration.
			CDRTreeCell<Tag> cell = TagsSelectorTreeView.this.createCell(listView);
			registerNewCell(cell);
			return cell;
		}
	};
	/**
	 * Applied to every registered cell: redraws the checkbox, then updates the selection state
	 * with animation.
	 */
	protected ManagedListCells.CellIterationCallback<CDRTreeCell<Tag>> _stateUpdater = cell -> {
		cell.renderCheckbox();
		cell.updateSelectionState(true);
		return true;
	};

	// --------------------------------------------------------------------------------------------
	protected CDRTreeCell<Tag> createCell(ListView<Tag> listView) {
		return new TagTreeCell(this, _tagContextMenu, _editTagMenuItems);
	}

	// --------------------------------------------------------------------------------------------
	public TagsSelectorTreeView(CDRTreeView.IItemCheckedListener checkedListener, boolean autoCheckParent) {

		super(true, checkedListener);

		// Handlers and actions
		_tagActions = new TagActions(this);

		// Menus
		_editTagMenuItems = TagContextMenu.createItems(_tagActions);
		_tagContextMenu = new TagContextMenu(_tagActions);

		// Tree configuration
		getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		setManagedCellFactory(_managedCellFactory);
		// autoCheckParent is only passed on to the model; the view itself does not read it.
		setModelAdapter(new TagTreeModel(autoCheckParent));

		// Register context menu
		setContextMenu(_tagContextMenu);

		// Tag selection handler
		getSelectionModel().selectedItemProperty().addListener((observable, oldValue, selectedTag) -> {
			// Selection changes caused by expanding or collapsing nodes, or by a model reload, are
			// ignored here.
			if (_isExpanding || _isCollapsing || _blockTagSelectionEvent) {
				return;
			}

			onTagSelected(selectedTag);
		});
	}

	// --------------------------------------------------------------------------------------------
	private void onTagSelected(Tag selectedTag) {
		_tagActions.onTagSelection(selectedTag);
		// Update sélection state for tag view cells
		_managedCellFactory.iterateCells(_stateUpdater);
	}

	// --------------------------------------------------------------------------------------------
	public void uncheckTag(Tag tag) {
		// Unchecks the tag in the model, then runs _stateUpdater over every registered cell so
		// their checkboxes reflect the change.
		getModelAdapter().setItemChecked(tag, false);
		_managedCellFactory.iterateCells(_stateUpdater);
	}

	// --------------------------------------------------------------------------------------------
	private void updateCellsSelectionState(boolean animate) {
		// Unlike _stateUpdater, this only updates selection state, with the caller's choice of
		// animation, and leaves checkboxes untouched.
		_managedCellFactory.iterateCells(cell -> {
			cell.updateSelectionState(animate);
			return true;
		});
	}

	// --------------------------------------------------------------------------------------------
	public TagActions getTagActions() {
		return _tagActions;
	}

	// --------------------------------------------------------------------------------------------
	@Subscribe
	public void onTagsReloaded(TagManager.TagsLoadedEvent event) {

		// The flag brackets loadModel and the reselection, so the selection listener skips the
		// changes they cause.
		_blockTagSelectionEvent = true;

		((TagTreeModel) getModelAdapter()).loadModel();
		// Reselection
		reselectLastSelectedItem();

		_blockTagSelectionEvent = false;

		// Update sélection state of the cells
		Platform.runLater(() -> {
			// Deferred with runLater until after the flag is lowered. It first sets selection
			// state without animation, then _stateUpdater redraws the checkboxes and updates
			// selection again with animation.
			updateCellsSelectionState(false);
			_managedCellFactory.iterateCells(_stateUpdater);
		});
	}

	// --------------------------------------------------------------------------------------------
	public static class TagTreeCell extends CDRTreeCell<Tag> {

		// --------------------------------------------------------------------------------------------
		public TagTreeCell(TagsSelectorTreeView treeView, TagContextMenu contextMenu, List<MenuItem> editTagMenuItems) {

			super(treeView, editTagMenuItems, true, true);
			setContextMenu(contextMenu);

			// Create the tag icon
			Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.TAG_OUTLINE, "24px");
			_rowNode.setIcon(icon);
		}

		// --------------------------------------------------------------------------------------------
		@Override
		public void renderCellData(Tag item, boolean currentSelectedState) {
			// A null item, as on empty rows, leaves the row text unchanged.
			if (item == null) {
				return;
			}

			_rowNode.setText(item.getTitle());
		}
	}

}
