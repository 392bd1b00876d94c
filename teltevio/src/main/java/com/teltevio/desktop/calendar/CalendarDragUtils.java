/*
 * Puts calendar cells on the JavaFX dragboard when a drag starts and reads them back on drop. Each
 * startDrag overload turns the cell's identity into a JSON string, stored under a data format of
 * its own. initCellDrag then starts a MOVE drag whose drag image is an outlined snapshot of the
 * cell. Drop targets use getDraggedElement or the is/get helpers to find out which kind of element
 * is on the dragboard and to decode it. The get helpers return null when their format is absent.
 */
package com.teltevio.desktop.calendar;

import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealService;
import com.teltevio.commons.utils.JSon;
import com.teltevio.desktop.calendar.views.GuestsCell;
import com.teltevio.desktop.calendar.views.MealRecipeCell;
import com.teltevio.desktop.calendar.views.MealServiceCell;
import com.teltevio.desktop.calendar.views.NoteCell;

import java.time.LocalDate;
import java.util.Set;
import java.util.UUID;

import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.paint.Color;

/**
 * Various utility methods for drag and drop in Calendar.
 */
public class CalendarDragUtils {
    public enum DraggedElement {
        MealRecipe, MealService, Note, Guests
    }

    /**
     * Each kind of dragged element has its own format, so the content type alone tells a drop
     * target what is being dragged. Each startDrag call puts exactly one of them on the dragboard.
     */
    public static final DataFormat MEAL_SERVICE_DATA_FORMAT = new DataFormat("cdr/mealservice");
    public static final DataFormat NOTE_DATA_FORMAT = new DataFormat("cdr/note");
    public static final DataFormat GUESTS_DATA_FORMAT = new DataFormat("cdr/guests");
    public static final DataFormat MEAL_RECIPE_DATA_FORMAT = new DataFormat("cdr/mealrcp");

    /**
     * Returns the element currently being dragged
     * @param ev The drag event
     * @return One of MealRecipe, MealService, Note, Guests, or null if none of them is dragged
     */
    public static DraggedElement getDraggedElement(DragEvent ev) {
        DraggedElement element = null;
        Set<DataFormat> content = ev.getDragboard().getContentTypes();
        // If several formats were present, the checks run in the order MealRecipe, MealService,
        // Note, Guests, and the first match wins. The method returns null when none is present.
        if (content.contains(MEAL_RECIPE_DATA_FORMAT))
            element = DraggedElement.MealRecipe;
        else if (content.contains(MEAL_SERVICE_DATA_FORMAT))
            element = DraggedElement.MealService;
        else if (content.contains(NOTE_DATA_FORMAT))
            element = DraggedElement.Note;
        else if (content.contains(GUESTS_DATA_FORMAT))
            element = DraggedElement.Guests;
        return element;
    }

    public static boolean isDraggedMealRecipe(DragEvent ev) {
        return ev.getDragboard().hasContent(MEAL_RECIPE_DATA_FORMAT);
    }

    public static boolean isDraggedMealService(DragEvent ev) {
        return ev.getDragboard().hasContent(MEAL_SERVICE_DATA_FORMAT);
    }

    public static boolean isDraggedNote(DragEvent ev) {
        return ev.getDragboard().hasContent(NOTE_DATA_FORMAT);
    }

    public static boolean isDraggedGuests(DragEvent ev) {
        return ev.getDragboard().hasContent(GUESTS_DATA_FORMAT);
    }

    /**
     * A meal service is identified by its date, meal and service instead of a UUID. The fields are
     * public so JSon can serialize and restore them as a single object.
     */
    public static class MealServiceData {
        public LocalDate _date;
        public Meal _meal;
        public MealService _mealService;
    }

    public static UUID getMealRecipeEntityId(DragEvent ev) {
        if (!ev.getDragboard().hasContent(MEAL_RECIPE_DATA_FORMAT))
            return null;
        // The cast holds because startDrag always stores the JSON text as a String.
        String jsonData = (String) ev.getDragboard().getContent(MEAL_RECIPE_DATA_FORMAT);
        return JSon.fromJson(jsonData, UUID.class);
    }

    public static UUID getNoteEntityId(DragEvent ev) {
        if (!ev.getDragboard().hasContent(NOTE_DATA_FORMAT))
            return null;
        String jsonData = (String) ev.getDragboard().getContent(NOTE_DATA_FORMAT);
        return JSon.fromJson(jsonData, UUID.class);
    }

    /**
     * A guests cell carries a calendar note's entity id, just like a note cell does. The separate
     * guests format is what lets drop targets tell the two apart.
     */
    public static UUID getGuestsNoteEntityId(DragEvent ev) {
        if (!ev.getDragboard().hasContent(GUESTS_DATA_FORMAT))
            return null;
        String jsonData = (String) ev.getDragboard().getContent(GUESTS_DATA_FORMAT);
        return JSon.fromJson(jsonData, UUID.class);
    }

    /**
     * Returns a fresh MealServiceData rebuilt from JSON, holding the date, meal and service copied
     * from the dragged cell's content.
     */
    public static MealServiceData getMealService(DragEvent ev) {
        if (!ev.getDragboard().hasContent(MEAL_SERVICE_DATA_FORMAT))
            return null;
        String jsonData = (String) ev.getDragboard().getContent(MEAL_SERVICE_DATA_FORMAT);
        return JSon.fromJson(jsonData, MealServiceData.class);
    }

    /*
     * Drag and Drop Source
     */

    public static void startDrag(MealRecipeCell draggedCell) {
        String jsonData = JSon.toJson(draggedCell.getMealRecipe().getEntityId());
        Dragboard dragboard = initCellDrag(draggedCell);
        ClipboardContent content = new ClipboardContent();
        content.put(MEAL_RECIPE_DATA_FORMAT, jsonData);
        dragboard.setContent(content);
    }

    public static void startDrag(MealServiceCell draggedCell)
    {
        // All three values are read from the cell's meal service content at drag start, so later
        // changes to that content don't affect the drag data.
        MealServiceData data = new MealServiceData();
        data._date = draggedCell.getMealServiceContent().getDate();
        data._meal = draggedCell.getMealServiceContent().getParentMeal();
        data._mealService = draggedCell.getMealServiceContent().getMealService();
        String jsonData = JSon.toJson(data);
        Dragboard dragboard = initCellDrag(draggedCell);
        ClipboardContent content = new ClipboardContent();
        content.put(MEAL_SERVICE_DATA_FORMAT, jsonData);
        dragboard.setContent(content);
    }

    public static void startDrag(NoteCell draggedCell)
    {
        String jsonData = JSon.toJson(draggedCell.getCalendarNote().getEntityId());
        Dragboard dragboard = initCellDrag(draggedCell);
        ClipboardContent content = new ClipboardContent();
        content.put(NOTE_DATA_FORMAT, jsonData);
        dragboard.setContent(content);
    }

    public static void startDrag(GuestsCell draggedCell)
    {
        String jsonData = JSon.toJson(draggedCell.getCalendarNote().getEntityId());
        Dragboard dragboard = initCellDrag(draggedCell);
        ClipboardContent content = new ClipboardContent();
        content.put(GUESTS_DATA_FORMAT, jsonData);
        dragboard.setContent(content);
    }

    private static Dragboard initCellDrag(Node draggedCell)
    {
        // The opacity is lowered before the snapshot so the captured image looks faded. It is set
        // back to 1 only after both snapshots, so the cell left in the calendar looks unchanged.
        draggedCell.setOpacity(0.5);
        // create an image of the dragged element
        Image nodeImage = draggedCell.snapshot(null, null);
        // The canvas matches the snapshot's size, so the outline drawn below traces the image's
        // exact edges.
        Canvas c = new Canvas(nodeImage.getWidth(), nodeImage.getHeight());
        GraphicsContext gc = c.getGraphicsContext2D();
        c.getGraphicsContext2D().drawImage(nodeImage, 0, 0);
        gc.setStroke(Color.valueOf("#F50057"));
        gc.strokeRect(0, 0, c.getWidth(), c.getHeight());
        // The canvas snapshot merges the cell image and its outline into a single image.
        nodeImage = c.snapshot(null, null);
        draggedCell.setOpacity(1);
        // Only MOVE is offered, so drop targets treat every calendar drag as a move. With offsets
        // of zero, the image's top-left corner sits at the pointer.
        Dragboard dragboard = draggedCell.startDragAndDrop(TransferMode.MOVE);
        dragboard.setDragView(nodeImage);
        dragboard.setDragViewOffsetX(0);
        dragboard.setDragViewOffsetY(0);
        return dragboard;
    }
}
