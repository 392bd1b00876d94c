/*
 * A menu button whose popup switches the recipe list between list mode and grid mode and sets the
 * zoom for the current mode. The constructor puts two toggle buttons and a zoom slider in a grid
 * inside a single menu item. It anchors the popup's top-right corner beside the button and wires
 * the toggles to the supplied switch actions. onGridModeToggled handles a mode change: it updates
 * the toggles and the button icon, and moves the slider binding to the zoom property of the new
 * mode, which it reads from the browser state.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.controls.CDRMenuButton;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.stage.PopupWindow;

public class ListViewOptionsMenuButton extends CDRMenuButton {
    protected BaseRecipeBrowserState _browserState;
    protected Slider _zoomSlider;
    protected ToggleButton _toggleNormalList;
    protected ToggleButton _toggleImageList;

    public ListViewOptionsMenuButton(BaseRecipeBrowserState browserState, BaseAction switchToListAction, BaseAction switchToGridAction)
    {
        super("");
        // Assigned before initZoomSlider runs, because bindZoomSlider reads the grid mode from
        // this state.
        _browserState = browserState;
        // The click that auto-hides the popup is passed on to the control under it instead of
        // being swallowed.
        _contextMenu.setConsumeAutoHidingEvents(false);
        getStyleClass().add("materialImgButton");

        _toggleNormalList = new ToggleButton();
        _toggleImageList = new ToggleButton();
        _toggleNormalList.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        _toggleImageList.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        _toggleNormalList.getStyleClass().addAll("button", "materialImgButton", "leftbt");
        _toggleImageList.getStyleClass().addAll("button", "materialImgButton", "rightbt");
        _toggleNormalList.setMaxWidth(Double.MAX_VALUE);
        _toggleImageList.setMaxWidth(Double.MAX_VALUE);

        _toggleNormalList.setGraphic( MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.VIEW_LIST, "24px"));
        _toggleImageList.setGraphic( MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.VIEW_GRID, "24px"));

        // A ToggleGroup still lets a click deselect the selected toggle; the action handlers below
        // select it again.
        ToggleGroup toggleGroup = new ToggleGroup();
        _toggleNormalList.setToggleGroup(toggleGroup);
        _toggleImageList.setToggleGroup(toggleGroup);

        // Zoom slider
        initZoomSlider();

        // Menu layout
        GridPane rootLayout = new GridPane();
        rootLayout.setVgap( UIUtils.DEFAULT_PADDING*2 );
        rootLayout.setPadding( new Insets(UIUtils.DEFAULT_PADDING*2));

        ColumnConstraints c1 = new ColumnConstraints();
        c1.setPercentWidth(50);
        c1.setFillWidth(true);
        ColumnConstraints c2 = new ColumnConstraints();
        c2.setPercentWidth(50);
        c2.setFillWidth(true);

        rootLayout.getColumnConstraints().addAll(c1, c2);
        rootLayout.add(_toggleNormalList, 0, 0);
        rootLayout.add(_toggleImageList, 1, 0);
        rootLayout.add(_zoomSlider, 0, 1, 2, 1);

        // A SeparatorMenuItem holds the grid as custom content and does not hide the menu when
        // clicked, so the toggles and the slider stay usable while the menu is open.
        SeparatorMenuItem containerMenuItem = new SeparatorMenuItem();
        containerMenuItem.setContent(rootLayout);
        _contextMenu.getItems().add(containerMenuItem);

        // Menu positionning
        _contextMenu.setAnchorLocation(PopupWindow.AnchorLocation.WINDOW_TOP_RIGHT);
        setOnPopupPositionning( (menu) -> {
            double buttonWidth = Math.round(getWidth());
            Bounds screenBounds = this.localToScreen(this.getLayoutBounds());
            // The anchor is the right edge of the button on screen plus a gap of 6 scaled units.
            // With the top-right anchor, the popup opens to the left of that point.
            _contextMenu.setAnchorX( screenBounds.getMinX() + buttonWidth + UIUtils.SP(6) );
        });

        updateButtonIcon( browserState.getGridMode() );

        _toggleNormalList.setOnAction(event -> {
            // The action runs only when the mode differs. Clicking the toggle that is already
            // active just consumes the event and selects it again, so it does not end up
            // deselected.
            if (browserState.getGridMode()) {
                switchToListAction.handle(event);
            }
            else
            {
                event.consume();
                _toggleNormalList.setSelected(true);
            }
        });

        _toggleImageList.setOnAction(event -> {
            if (!browserState.getGridMode()) {
                switchToGridAction.handle(event);
            }
            else
            {
                event.consume();
                _toggleImageList.setSelected(true);
            }
        });

        _toggleNormalList.setSelected(!browserState.getGridMode());
        // The binding is bidirectional, so the grid toggle is disabled whenever the grid action
        // is.
        _toggleImageList.disableProperty().bindBidirectional( switchToGridAction.disabledProperty() );
        _toggleImageList.setSelected(browserState.getGridMode());

    }

    private Slider initZoomSlider() {

        _zoomSlider = new Slider();
        _zoomSlider.setMinWidth(UIUtils.SP(90));
        _zoomSlider.setMin(0);
        _zoomSlider.setMax(100);
        // This is only a start value: binding in bindZoomSlider copies the stored zoom percent of
        // the current mode into the slider.
        _zoomSlider.setValue(0);
        _zoomSlider.setShowTickLabels(false);
        _zoomSlider.setShowTickMarks(false);
        _zoomSlider.setMajorTickUnit(20);
        _zoomSlider.setMinorTickCount(5);
        _zoomSlider.setBlockIncrement(20);
        _zoomSlider.setPrefWidth(70);
        bindZoomSlider();
        return _zoomSlider;
    }

    protected void updateButtonIcon(boolean gridMode) {
        if( gridMode) {
            setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.VIEW_GRID, "24px"));
        } else {
            setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.VIEW_LIST, "24px"));
        }
    }

    public void onGridModeToggled(boolean gridModeOn) {
        _toggleNormalList.setSelected( !gridModeOn);
        _toggleImageList.setSelected( gridModeOn);
        updateButtonIcon(gridModeOn);
        bindZoomSlider();
    }

    protected void bindZoomSlider() {
        // The other mode's property is unbound before this one is bound, so the slider drives one
        // zoom value at a time.
        if( _browserState.getGridMode() )
        {
            _zoomSlider.valueProperty().unbindBidirectional(_browserState.zoomListModePercentProperty());
            _zoomSlider.valueProperty().bindBidirectional(_browserState.zoomGridModePercentProperty());
        }
        else
        {
            _zoomSlider.valueProperty().unbindBidirectional(_browserState.zoomGridModePercentProperty());
            _zoomSlider.valueProperty().bindBidirectional(_browserState.zoomListModePercentProperty());
        }
    }
}
