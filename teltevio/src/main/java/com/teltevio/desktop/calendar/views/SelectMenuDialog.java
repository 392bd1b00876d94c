/*
 * Lets the user pick one of the saved meal menus, with a list of menu names on the left and a
 * preview of the selected menu on the right. The menus arrive through a callback from the meal
 * menu manager and are sorted by name ignoring case. The first one is then selected, which drives
 * the selection listener that refreshes the preview, the OK button and each cell's action button.
 * Each row's action button opens a shared context menu whose rename and delete entries act on the
 * currently selected menu. getSelectedMenu returns that menu to the caller.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.MealMenu;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRImageButton;
import com.teltevio.desktop.controls.ConfirmDialog;
import com.teltevio.desktop.controls.ManagedListCells;
import com.teltevio.desktop.controls.QHBox;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

import org.apache.commons.lang3.StringUtils;

public class SelectMenuDialog extends StandardDialog
{
    private final ListView<MealMenu> _menuListView;
    private final MenuPreviewCalendarView _menuPreview;
    /**
     * The cell factory records every cell it creates, so iterateCells can later reach all live
     * cells to update action buttons or redraw names.
     */
    private ManagedListCells<ListView<MealMenu>,ListCell<MealMenu>,MealMenuListCell> _managedListCells =
            new ManagedListCells<ListView<MealMenu>,ListCell<MealMenu>,MealMenuListCell>()
    {
        @Override
        public MealMenuListCell call(ListView<MealMenu> menu)
        {
            MealMenuListCell cell = new MealMenuListCell();
            registerNewCell(cell);
            return cell;
        }
    };
    /**
     * One context menu is shared by all rows; it is shown next to whichever row's button was
     * pressed.
     */
    private final ContextMenu _popupMenu;

    public SelectMenuDialog(Window owner)
    {
        super(owner, "contentPaneGray");

        setMainHeader( R.text("selectmenudlg.title"));
        setOkButtonText( R.text("selectmenudlg.ok") );
        // OK starts disabled and is then enabled only while a menu is selected.
        _btOk.setDisable(true);

        MenuItem rename = new MenuItem(R.text("selectmenudlg.ren"));
        MenuItem delete = new MenuItem(R.text("selectmenudlg.del"));

        rename.setOnAction(event -> renameMenu());
        delete.setOnAction(event -> deleteMenu());

        _popupMenu = new ContextMenu(rename, delete);

        BorderPane layout = new BorderPane();
        layout.setPrefWidth(540);

        Label noMenuPlaceHolder = new Label(R.text("selectmenudlg.none"));
        StackPane.setMargin(noMenuPlaceHolder, new Insets(UIUtils.DEFAULT_PADDING));
        StackPane.setAlignment(noMenuPlaceHolder, Pos.TOP_LEFT);
        noMenuPlaceHolder.setWrapText(true);

        _menuListView = new ListView<>();
        _menuListView.setPlaceholder(noMenuPlaceHolder);
        _menuListView.setPrefWidth(240);
        _menuListView.setEditable(true);
        _menuListView.setMaxHeight(Double.MAX_VALUE);
        _menuListView.setCellFactory(_managedListCells);
        BorderPane.setMargin(_menuListView, new Insets(0.0,8.0,0.0,0.0));

        _menuPreview = new MenuPreviewCalendarView();
        _menuPreview.getView().setMaxHeight(Double.MAX_VALUE);

        layout.setLeft(_menuListView);
        layout.setCenter(_menuPreview.getView());

        setContent(layout);

        _menuListView.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newMenu) ->
                {
                    _menuPreview.setSelectedMenu(newMenu);
                    _btOk.setDisable(newMenu==null);

                    // Each cell compares itself with the new selection, so only the selected row
                    // shows its action button.
                    _managedListCells.iterateCells(cell->
                    {
                        cell.updateSelectedState(newMenu);
                        return true;
                    });
                });

        AppComponents.getMealMenuManager()
                .getMenus( menus ->
                {
                    // The list is sorted in place ignoring case, so for example 'apple' sorts
                    // before 'Banana'.
                    menus.sort((m1, m2) -> m1.getName().compareToIgnoreCase(m2.getName()));
                    _menuListView.getItems().addAll(menus);

                    // Selecting the first row fires the selection listener, which loads its
                    // preview and enables OK. With no menus, the placeholder label shows instead.
                    if ( menus.size()>0) _menuListView.getSelectionModel().select(0);
                });
    }

    private void renameMenu()
    {
        if(getSelectedMenu() ==null) return;

        RenameMenuDialog dlg = new RenameMenuDialog(getScene().getWindow(), getSelectedMenu().getName());
        if ( dlg.openDialog() == DialogResult.OK)
        {
            String text = dlg.getMenuName();
            // A blank name leaves the menu unchanged. Otherwise the name is set on the menu object
            // before the manager stores it, and the callback redraws every cell so the new name
            // appears.
            if ( StringUtils.isNotBlank(text))
            {
                getSelectedMenu().setName(text);
                AppComponents.getMealMenuManager()
                    .updateMealMenu(getSelectedMenu(), () ->
                        _managedListCells.iterateCells(cell ->
                        {
                            cell.refresh();
                            return true;
                        }));
            }
        }
    }

    private void deleteMenu()
    {
        if(getSelectedMenu() ==null) return;

        ConfirmDialog dlg = ConfirmDialog.create(getScene().getWindow())
                .withMessage(R.text("selectmenudlg.delconfirm"));
        if ( dlg.openDialog()==DialogResult.OK)
        {
            // The menu is captured before removal, because removing it from the list changes the
            // selection that getSelectedMenu reads.
            MealMenu mealMenu = getSelectedMenu();
            _menuListView.getItems().remove( mealMenu);
            AppComponents.getMealMenuManager()
                .deleteMenu( mealMenu.getEntityId(), () -> _menuListView.getItems().remove( mealMenu));
        }
    }

    public MealMenu getSelectedMenu()
    {
        return _menuListView.getSelectionModel().getSelectedItem();
    }

    @Override
    public void onDialogShown()
    {

    }

    private class MealMenuListCell extends ListCell<MealMenu>
    {
        private HBox _template;
        private Label _text = new Label();
        private Button _actionButton = new CDRImageButton( MaterialDesignIcon.DOTS_VERTICAL );

        public MealMenuListCell()
        {
            _actionButton.setOnAction( event ->
            {
                _popupMenu.hide();

                // The menu opens at the top-left corner of the button's bounds, converted to
                // screen coordinates. Hiding it first closes any menu still open for another row.
                Bounds b = localToScreen(_actionButton.getBoundsInParent());
                _popupMenu.show(_actionButton, b.getMinX(), b.getMinY());
            });

            _template = new HBox();
            _template.setMaxWidth(Double.MAX_VALUE);
            _template.setFillHeight(true);
            _template.setAlignment(Pos.CENTER_LEFT);
            _template.getChildren().addAll(_text, QHBox.createHBoxSpacer(), _actionButton);

            setGraphic(_template);
            setMaxWidth(Double.MAX_VALUE);
        }

        void updateSelectedState( MealMenu selectedMenu )
        {
            // Identity comparison: the button shows only when the given menu is this cell's exact
            // item object.
            boolean selected = selectedMenu == getItem();
            _actionButton.setVisible( selected );
        }

        private void refresh()
        {
            // Re-runs updateItem with the current item so that a renamed menu's text is read
            // again.
            updateItem(getItem(), isEmpty());
        }

        @Override
        protected void updateItem(MealMenu item, boolean empty)
        {
            super.updateItem(item, empty);

            if(item != null && !empty)
            {
                _text.setText(item.getName());
                _template.setVisible(true);
            }
            else
            {
                _text.setText(null);
                _template.setVisible(false);
            }

            // For an empty cell with no selection, both sides are null and the button is set
            // visible, but the hidden template keeps it out of view.
            _actionButton.setVisible(item==_menuListView.getSelectionModel().getSelectedItem());
        }
    }

    private static class RenameMenuDialog extends StandardDialog
    {
        private final TextField _textField;

        public RenameMenuDialog(Window owner, String menuName)
        {
            super(owner, "");

            setMainHeader( R.text("selectmenudlg.ren"));
            setOkButtonText( R.text("global.ok") );

            _textField = new TextField( menuName);
            _textField.setPrefWidth(200);
            StackPane.setMargin(_textField, new Insets(UIUtils.DEFAULT_PADDING));
            setContent( _textField );
        }

        String getMenuName()
        {
            // Returns the raw, untrimmed text; renameMenu rejects blank values.
            return _textField.getText();
        }

        @Override
        public void onDialogShown()
        {

        }
    }
}
