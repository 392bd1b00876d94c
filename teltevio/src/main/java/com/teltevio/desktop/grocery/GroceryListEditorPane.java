/*
 * Lays out the controller's grocery list editor in the centre of a BorderPane. Constructor flags
 * add a header with an upper-cased title and a close button, a bottom edit toolbar and a drop
 * shadow. Without a header, the pane gets top padding instead. Show and close notifications are
 * passed to the controller, which handles event bus registration, loading and autosave.
 */
package com.teltevio.desktop.grocery;

import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class GroceryListEditorPane extends BorderPane {
    private final GroceryListEditorController _listEditorController;

    public GroceryListEditorPane(GroceryListEditorController listEditorController, boolean showHeader, boolean showEditToolbar, boolean shadow) {
        getStylesheets().add("css/grocerylist-editor.css");
        getStyleClass().add("groceryEditorPane");
        if (shadow) {
            setStyle("-fx-effect: dropshadow( gaussian , rgba(15%,15%,15%, 1), 6, 0, 0, 0);");
        }

        _listEditorController = listEditorController;
        VBox container = new VBox();
        container.getStyleClass().add("ingredScrollPane");
        container.getChildren().add(_listEditorController.getGroceryListEditor());

        if (showHeader) {
            Label header = new Label(R.text("grocerylistwindow.glist").toUpperCase());
            header.setAlignment(Pos.CENTER);
            header.setMaxWidth(Double.MAX_VALUE);

            Button closeButton = new Button();
            closeButton.getStyleClass().addAll("materialImgButton", "imagebutton", "closeButton");
            closeButton.setMaxHeight(Double.MAX_VALUE);
            closeButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            Text closeIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CLOSE, "18px");
            closeButton.setGraphic(closeIcon);
            // Unmanaged, the button takes no space in the HBox row, so the grown label spans the
            // full header width and its centred title is not pushed left. The layoutChildren
            // override places the button itself.
            closeButton.setManaged(false);

            HBox headerPane = new HBox() {
                @Override
                protected void layoutChildren() {
                    super.layoutChildren();
                    // Passing -1 asks for the preferred size with no width or height limit.
                    double w = closeButton.prefWidth(-1);
                    double h = closeButton.prefHeight(-1);
                    // Pins the button to the right edge at its preferred size, SP(6) from the top.
                    // For example, a 300-wide header and a 30-wide button put it at x = 270.
                    layoutInArea(closeButton,
                            getWidth() - w,
                            UIUtils.SP(6),
                            w, h, 0,
                            HPos.CENTER, VPos.CENTER);
                }
            };
            headerPane.getStyleClass().add("groceryListHeader");
            // Together with the label's unlimited max width, this lets the label fill all space
            // the HBox has left.
            HBox.setHgrow(header, Priority.ALWAYS);
            headerPane.setAlignment(Pos.CENTER_LEFT);
            headerPane.setFillHeight(true);
            headerPane.getChildren().addAll(header, closeButton);

            closeButton.setOnAction(ae -> {
                _listEditorController.closeEditor();
            });

            setTop(headerPane);
        } else {
            // Without a header, four default paddings of space are left above the list.
            setPadding(new Insets(UIUtils.DEFAULT_PADDING * 4.0, 0, 0, 0));
        }

        setCenter(container);

        if (showEditToolbar) {
            setBottom(new GroceryListEditorToolbar(false));
        }
    }

    /**
     * Must be called when the pane becomes visible, so the list loads and autosave starts.
     * onGroceryEditorClosed is its counterpart.
     */
    public void onGroceryEditorShown() {
        _listEditorController.onEditorShown();
    }

    public void onGroceryEditorClosed() {
        _listEditorController.onEditorHidden();
    }

    public GroceryListEditorController getGroceryListEditorController() {
        return _listEditorController;
    }
}
