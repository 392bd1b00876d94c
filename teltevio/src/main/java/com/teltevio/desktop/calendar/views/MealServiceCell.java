/*
 * A vertical cell for one service of a meal: a title label followed by one MealRecipeCell per
 * recipe, acting as both drag source and drop target. Starting a drag records the recipe's height
 * and index. While a recipe drag hovers, a DropZone of that height is inserted among the children
 * at the spot under the pointer. On drop, the computed index and the target date, meal and service
 * go to the controller's moveRecipe. The zone is removed when the drag exits or finishes.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.commons.items.MealService;
import com.teltevio.desktop.calendar.CalendarDragUtils;
import com.teltevio.desktop.calendar.ICalendarController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * {@link MealServiceCell} représente le container pour les recettes dans un
 * service d'un repas.
 */
public class MealServiceCell extends VBox {

	private CalendarContent.MealServiceContent _mealServiceContent;
	private ICalendarController _controller;

	private List<MealRecipeCell> _mealRecipeCells;

	/**
	 * List index of the recipe dragged out of this cell, or null when the drag began elsewhere; it
	 * is reset when that recipe's drag is done.
	 */
	private Integer _draggedRcpOriginalNdx;

	/**
	 * Static so the height captured in the source cell is seen by a DropZone built in another
	 * service cell.
	 */
	private static double _draggedRcpCellHeight;

	private DropZone _dropZone;

	public MealServiceCell(boolean addMode, CalendarContent.MealServiceContent mealServiceContent,
			ICalendarController calendarController) {
		super(0.0);

		_mealServiceContent = mealServiceContent;
		_controller = calendarController;

		setFocusTraversable(true);
		// In add mode the whole cell, recipes included, is disabled.
		setDisable(addMode);
		
		getStyleClass().addAll("meal-content-cell", "meal-service-cell");

		// An empty service gets the dropzone pseudo-class, set only here at build time.
		if (mealServiceContent.getMealRecipes().size() == 0) {
			pseudoClassStateChanged(PseudoClass.getPseudoClass("dropzone"), true);
		}

		setFillWidth(true);

		Label serviceLabel = new Label(_mealServiceContent.getMealService().getLabel());
		serviceLabel.getStyleClass().add("cell-title");
		serviceLabel.setMaxWidth(Double.MAX_VALUE);

		_mealRecipeCells = new ArrayList<>(_mealServiceContent.getMealRecipes().size());
		for (MealRecipe mr : _mealServiceContent.getMealRecipes()) {
			MealRecipeCell mealRecipeCell = new MealRecipeCell(mr, calendarController);
			mealRecipeCell.setOnDragDetected(event -> onRecipeStartDragDetected(event));
			mealRecipeCell.setOnDragDone(event -> {
				_draggedRcpOriginalNdx = null;
			});
			_mealRecipeCells.add(mealRecipeCell);
		}

		getChildren().add(serviceLabel);
		getChildren().addAll(_mealRecipeCells);

		setOnDragOver(event -> onDragOver(event));
		setOnDragExited(event -> removeDropZone(event));
		setOnDragDropped(event -> onItemDropped(event));
		setOnDragDone(event -> removeDropZone(event));

	}

	private void onRecipeStartDragDetected(MouseEvent event) {
		// The source is a recipe cell because this handler is installed on each recipe cell, not
		// on the service cell.
		MealRecipeCell draggedRcpCell = (MealRecipeCell) event.getSource();
		_draggedRcpCellHeight = draggedRcpCell.getHeight();
		_draggedRcpOriginalNdx = _mealRecipeCells.indexOf(draggedRcpCell);
		CalendarDragUtils.startDrag(draggedRcpCell);
		event.consume();
	}

	public CalendarContent.MealServiceContent getMealServiceContent() {
		return _mealServiceContent;
	}

	private void removeDropZone(DragEvent event) {
		if (_dropZone != null) {
			_dropZone.resetAndRemove();
		}
	}

	private void onDragOver(DragEvent event) {

		if (CalendarDragUtils.isDraggedMealRecipe(event)) {
			onRecipeDraggedOver(event);
		}

	}

	private void onItemDropped(DragEvent event) {

		if (CalendarDragUtils.isDraggedMealRecipe(event)) {
			UUID mealRcpId = CalendarDragUtils.getMealRecipeEntityId(event);
			// The index comes from the last drag-over computation for this cell.
			int toNdx = _dropZone._dropRecipeAtNdx;

			// Dropping a recipe back on its own slot does nothing and leaves the event unconsumed.
			if (_draggedRcpOriginalNdx != null && toNdx == _draggedRcpOriginalNdx) {
				return;
			}

			MealService toMealService = _mealServiceContent.getMealService();
			Meal toMeal = _mealServiceContent.getParentMeal();
			LocalDate toDate = _mealServiceContent.getDate();

			_controller.moveRecipe(mealRcpId, toNdx, toDate, toMeal, toMealService);

			event.consume();
		}

	}

	private void onRecipeDraggedOver(DragEvent event) {

		event.acceptTransferModes(TransferMode.MOVE);

		if (_dropZone == null) {
			_dropZone = new DropZone();
		}

		if (_dropZone.getParent() != null) {
			// If the cursor is over the drop zone, don't update the position of the
			// drop zone (to avoid switching the position of the drop zone when moving
			// the cursor near the edge of 2 cells).
			if (isMouseVerticallyOverCell(_dropZone, event)) {
				return;
			}
		}
		// Both indices are recomputed from the pointer's scene Y.
		_dropZone.updateDropZoneTargetNdxs(event.getSceneY());

		// When the target equals the original slot, the zone is taken out instead of being shown
		// where the recipe already sits.
		if (_draggedRcpOriginalNdx != null
				&& _dropZone._dropRecipeAtNdx - _draggedRcpOriginalNdx == 0) {
			getChildren().remove(_dropZone);
			return;
		}

		boolean indexChanged = true;

		// The zone is removed and re-added only when its target child index changes, not on every
		// drag-over event.
		if (_dropZone.getParent() != null) {
			int currentNdx = getChildren().indexOf(_dropZone);

			if (currentNdx == _dropZone._insertDropZoneAtNdx) {
				indexChanged = false;
			}
		}

		if (indexChanged) {
			getChildren().remove(_dropZone);
			getChildren().add(_dropZone._insertDropZoneAtNdx, _dropZone);
		}

	}

	private boolean isMouseVerticallyOverCell(Node cell, DragEvent event) {
		Bounds cellBounds = cell.localToScene(cell.getLayoutBounds());
		// Only the vertical position counts: the X tested is the bounds' own left edge, so any
		// pointer X passes.
		return cellBounds.contains(cellBounds.getMinX(), event.getSceneY());
	}

	private class DropZone extends Region {

		/**
		 * Le nouvel index de la recette droppée
		 */
		int _dropRecipeAtNdx = 0;

		/**
		 * L'index de la zone de drop dans le {@link MealServiceCell}.
		 */
		int _insertDropZoneAtNdx = 0;

		DropZone() {
			getStyleClass().add("rcp-drop");
			setMaxWidth(Double.MAX_VALUE);
			setMinHeight(_draggedRcpCellHeight);
			setPrefHeight(_draggedRcpCellHeight);
			setMaxHeight(_draggedRcpCellHeight);
		}

		private void updateDropZoneTargetNdxs(double draggedSceneY) {

			// Child 0 is the service label, so recipe cells start at child 1, and the default of 1
			// puts the zone first when the pointer is over no cell. Example: the pointer below the
			// middle of the recipe at list index 1 gives ndx 2, insert index 3 and drop index 2.
			// If the dragged recipe came from index 0 of this service, the drop index becomes 1.
			_insertDropZoneAtNdx = 1;

			for (MealRecipeCell cell : _mealRecipeCells) {

				Bounds cellBounds = cell.localToScene(cell.getLayoutBounds());
				
				if (cellBounds.contains(cellBounds.getMinX(), draggedSceneY)) {
					
					double middle = cellBounds.getHeight() / 2 + cellBounds.getMinY();
					boolean isMouseYBelowMiddle = draggedSceneY > middle;

					int ndx = _mealRecipeCells.indexOf(cell) + 1;
					_insertDropZoneAtNdx = isMouseYBelowMiddle ? ndx + 1 : ndx;
				}

			}

			_dropRecipeAtNdx = _insertDropZoneAtNdx - 1;

			// If the recipe is dragged and dropped from within the meal service, the
			// _dropRecipeAtNdx is offset by 1 if the recipe is dropped after its original
			// position.
			if (_draggedRcpOriginalNdx != null && _draggedRcpOriginalNdx < _dropRecipeAtNdx) {
				_dropRecipeAtNdx--;
			}

		}

		void resetAndRemove() {
			// Acts only while the zone is a child of this cell, so later exit or drag-done calls
			// do nothing; both indices go back to 0.
			if (getParent() == MealServiceCell.this) {
				MealServiceCell.this.getChildren().remove(this);
				_dropRecipeAtNdx = 0;
				_insertDropZoneAtNdx = 0;
			}

		}

	}

}
