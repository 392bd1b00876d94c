/*
 * Carries recipe ids and folder ids through JavaFX drag and drop, each under its own custom data
 * format so a drop target can tell them apart. Recipe ids travel as a JSON string of an int array,
 * while a folder id travels as a single Integer. The start methods return null when there is
 * nothing to drag. The get methods return an empty collection or null when the dragboard lacks the
 * format.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.utils.JSon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.control.Control;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

public class DragUtils {

    public static final DataFormat RECIPE_IDS_DATA_FORMAT = new DataFormat("cdr/idsrcp");

    public static Dragboard startDrag(Control sourceControl, List<IRecipeForList> recipes) {

        // No drag starts for a null or empty list, so callers must handle a null dragboard.
        if (recipes == null || recipes.size()==0) {
            return null;
        }

        Dragboard dragboard = sourceControl.startDragAndDrop(TransferMode.MOVE);
        // Only the ids go onto the dragboard. For example, recipes with ids 3 and 8 become the
        // JSON array text [3,8].
        int[] ids = new int[recipes.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = recipes.get(i).getId();
        }
        ClipboardContent content = new ClipboardContent();
        content.put(RECIPE_IDS_DATA_FORMAT, JSon.toJson(ids));
        dragboard.setContent(content);
        return dragboard;
    }
    public static Collection<Integer> getDraggedRecipes(Dragboard dragboard) {

        // A dragboard without recipe ids yields an empty list rather than null.
        if (!dragboard.hasContent(RECIPE_IDS_DATA_FORMAT)) {
            return new ArrayList<>(0);
        }
        Collection<Integer> template= new ArrayList<>();
        String jsonData = (String) dragboard.getContent(RECIPE_IDS_DATA_FORMAT);
        // Because of erasure, the JSON is parsed into plain ArrayList.class. The element type
        // therefore comes from the JSON library, not from the declared Integer type.
        return (Collection) JSon.fromJson(jsonData, template.getClass());
    }

    public static final DataFormat FOLDER_ID_DATA_FORMAT = new DataFormat("cdr/idfolder");

    public static Dragboard startDrag(Control sourceControl, Folder folder) {

        if (folder == null) {
            return null;
        }

        Dragboard dragboard = sourceControl.startDragAndDrop(TransferMode.MOVE);
        ClipboardContent content = new ClipboardContent();
        // The folder id is stored directly, with no JSON, and getDraggedFolderId casts it back to
        // Integer.
        content.put(FOLDER_ID_DATA_FORMAT, folder.getId());
        dragboard.setContent(content);
        return dragboard;
    }

    public static Integer getDraggedFolderId(Dragboard dragboard) {
        if (!dragboard.hasContent(FOLDER_ID_DATA_FORMAT)) {
            return null;
        }
        return (Integer) dragboard.getContent(FOLDER_ID_DATA_FORMAT);
    }
}
