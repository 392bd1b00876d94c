/*
 * Lays out a vertically scrolling, justified grid of images: items come from an IImagesGridModel,
 * each is snapped to the nearest of a few standard aspect ratios, and they are packed into rows of
 * equal height whose cells are widened or narrowed by a per-row scale factor so each row fills the
 * width. Rows are built lazily by computeGridLayout and layoutNextRow only as far as the viewport
 * or a target item needs, and the rest of the content height is estimated from the average cells
 * per row so the scroll bar maximum can be set. GridScrollPane holds the scroll position, moves
 * the grid with a negative translateY and requests a relayout, after which layoutChildren reuses,
 * creates and positions CellNode children for the visible rows only. SelectionModel keeps the
 * selected set and an anchor item with its index, notifies the listener and toggles the selected
 * pseudo-class on visible cells. Keyboard and mouse handlers drive it, and the modifier state is
 * remembered from key events.
 */
package com.teltevio.desktop.controls.imagesgrid;

import com.teltevio.commons.utils.ICallback;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.geometry.Dimension2D;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ScrollBar;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * The grid is unmanaged and becomes a child of the GridScrollPane created in its constructor, so
 * the pane returned by getScrollPane() is the node that sizes and places it.
 */
public class ImagesGrid<T> extends Region
{
    /**
     * Rows that fit in the viewport, ceil(height / rowHeight); computeGridLayout uses it to lay
     * out a full screen of rows below a target item.
     */
    private final IntegerProperty _nbrVisibleRowsInViewport;
    /**
     * Height of every row, 160 by default; changing it recomputes the visible row count and, in
     * computeGridLayout, drops the cached cells.
     */
    private final DoubleProperty _rowHeight;
    /**
     * Estimated total content height; GridScrollPane listens to it to set the scroll bar maximum.
     */
    private final DoubleProperty _layoutHeight;
    /**
     * Gap both between cells in a row and between rows, so the vertical pitch of a row is
     * rowHeight + cellSpacing.
     */
    private final double _cellSpacing;
    private final SelectionModel<T> _selectionModel;
    private GridScrollPane _gridScrollPane;
    private IImagesGridModel<T> _gridModel;
    private GridLayout<T> _gridLayout;
    private ISelectionListener<T> _selectionListener;
    private ICallback<T> _onItemDoubleClicked;
    private ICallback<KeyEvent> _onKeyboardEvent;
    /**
     * Cells displayed in the last layout pass, keyed by item; it is rebuilt at the end of
     * layoutChildren so cells can be reused while scrolling.
     */
    private final Map<T, CellNode<T>> _visibleCells;
    /**
     * Modifier state is taken from key events because mouse clicks and selectNext/selectPrevious
     * read it here rather than from their own events.
     */
    private boolean _ctrlCommandDown;
    private boolean _shiftDown;
    /**
     * Non-null only while an animated scroll runs; key presses are swallowed during it and a size
     * change stops it.
     */
    private Timeline _scrollAnimation;
    private ContextMenu _cellContextMenu;

    public ImagesGrid(double cellSpacing)
    {
        getStyleClass().add("images-grid");

        setFocusTraversable(true);
        // Unmanaged: GridScrollPane sizes and places the grid itself in its layoutChildren.
        setManaged(false);
        setMaxWidth(Double.MAX_VALUE);
        setMaxHeight(Double.MAX_VALUE);

        // Clicks and touches take focus so that the key handlers receive later key events.
        setOnMouseClicked( event -> requestFocus() );
        setOnTouchPressed( event -> requestFocus() );

        _cellSpacing = cellSpacing;
        _nbrVisibleRowsInViewport = new SimpleIntegerProperty(0);
        _rowHeight = new SimpleDoubleProperty(160);
        _layoutHeight = new SimpleDoubleProperty();
        _visibleCells = new HashMap<>();
        // _layoutHeight must exist before this point because the GridScrollPane constructor
        // registers a listener on it and adds this grid as its child.
        _selectionModel = new SelectionModel<>(this);
        _gridScrollPane = new GridScrollPane(this);

        // A resize changes the row count and the scroll range, so a running scroll animation is
        // stopped before the visible row count is recomputed.
        layoutBoundsProperty().addListener((observable, oldValue, newValue) -> {
            if (_scrollAnimation != null)
            {
                _scrollAnimation.stop();
                _scrollAnimation = null;
            }
            recomputeNbrVisibleRowsInViewport();
        });

        _rowHeight.addListener((observable, oldValue, newValue) -> recomputeNbrVisibleRowsInViewport());

        registerKeyboardHandling();
    }

    private void registerKeyboardHandling()
    {
        // Keys not handled here are forwarded to _onKeyboardEvent; handled keys are consumed.
        setOnKeyPressed( event -> {

            // Modifiers are recorded before the animation check, so even a swallowed key press
            // keeps them up to date.
            _ctrlCommandDown = event.isControlDown();
            _shiftDown = event.isShiftDown();

            if ( _scrollAnimation != null )
            {
                event.consume();
                return;
            }

            // Shift+End must be tested here; End without Shift falls through to the external
            // callback.
            if ( event.getCode() == KeyCode.END && event.isShiftDown()  )
            {
                _selectionModel.selectToEnd();
                event.consume();
            }
            else if ( event.getCode() == KeyCode.DOWN || event.getCode() == KeyCode.RIGHT )
            {
                _selectionModel.selectNext();
                event.consume();
            }
            else if ( event.getCode() == KeyCode.LEFT || event.getCode() == KeyCode.UP )
            {
                _selectionModel.selectPrevious();
                event.consume();
            }
            else if ( event.getCode() == KeyCode.PAGE_DOWN )
            {
                _gridScrollPane.scrollToNextPage();
                event.consume();
            }
            else if ( event.getCode() == KeyCode.PAGE_UP )
            {
                _gridScrollPane.scrollToPreviousPage();
                event.consume();
            }
            else if ( event.getCode() == KeyCode.HOME && event.isControlDown() )
            {
                _gridScrollPane.scrollToFirstPage();
                event.consume();
            }
            else if ( event.getCode() == KeyCode.A && event.isControlDown() )
            {
                _selectionModel.selectAll();
                event.consume();
            }
            else if ( _onKeyboardEvent != null )
            {
                _onKeyboardEvent.call(event);
            }
        });

        // Releasing a modifier clears it, so a click after letting go of Ctrl is a plain click.
        setOnKeyReleased( event -> {
            _ctrlCommandDown = event.isControlDown();
            _shiftDown = event.isShiftDown();
        });
    }

    public void setOnItemDoubleClicked(ICallback<T> onItemDoubleClicked)
    {
        _onItemDoubleClicked = onItemDoubleClicked;
    }

    public void setOnKeyboardEvent(ICallback<KeyEvent> onKeyboardEvent)
    {
        _onKeyboardEvent = onKeyboardEvent;
    }

    public void setCellContextMenu(ContextMenu cellContextMenu)
    {
        _cellContextMenu = cellContextMenu;
    }

    public GridScrollPane getScrollPane()
    {
        return _gridScrollPane;
    }

    public void setSelectionListener(ISelectionListener<T> selectionListener)
    {
        _selectionListener = selectionListener;
    }

    public DoubleProperty rowHeightProperty()
    {
        return _rowHeight;
    }

    /**
     * Scrolls so the item's row starts at the top of the viewport, unless the item's cell is
     * already fully inside it. Bounds in the grid's own coordinates are compared with the scroll
     * offset, because the grid is shifted by -scrollY and its children are not.
     */
    public void makeItemVisible(T item, boolean animate)
    {
        if ( item == null || _gridModel == null ) return;

        CellNode<T> cell = _visibleCells.get(item);
        double topViewportY = getScrollY();
        double bottomViewportY = topViewportY + getHeight();
        if ( cell != null )
        {
            Bounds bounds = cell.getBoundsInParent();
            if ( bounds.getMinY() >= topViewportY && bounds.getMaxY() <= bottomViewportY ) return;
        }

        // Rows are built lazily, so the item may lie past the last laid out row, which gives -1.
        int itemNdx = _gridModel.getItemIndex(item);
        int rowNdx = _gridLayout.getRowForItemNdx(itemNdx);
        if ( rowNdx == -1 )
        {
            // The item has not yet been layout, we'll do it in order to be able to show it.
            computeGridLayout(itemNdx);
            // Rows are appended until one contains the item or layoutNextRow returns null because
            // the model is exhausted.
            while ( (rowNdx = _gridLayout.getRowForItemNdx(itemNdx)) == -1 )
            {
                GridRowLayout<T> nextRow = layoutNextRow();
                if ( nextRow == null ) break;
                _gridLayout.appendRow(nextRow);
            }
            // Refreshes the layout height, and so the scroll bar maximum, for the added rows.
            computeGridLayout(itemNdx);
        }
        // For example, row 5 with a row height of 160 and spacing 4 gives a targetY of 5 * 164 =
        // 820.
        double targetY = rowNdx * (_rowHeight.doubleValue() + _cellSpacing);
        // Any running animation is stopped and replaced, so only one scroll is in progress at a
        // time.
        if (_scrollAnimation != null) _scrollAnimation.stop();
        _scrollAnimation = null;
        if ( animate )
        {
            // The animation drives the scroll bar value, and the bar's value listener calls
            // setScrollY, so each frame moves the grid and triggers a layout.
            KeyValue kv = new KeyValue(_gridScrollPane._scrollBar.valueProperty(), targetY, Interpolator.EASE_BOTH);
            KeyFrame kf = new KeyFrame(Duration.millis(250), kv);
            _scrollAnimation = new Timeline(kf);
            _scrollAnimation.setCycleCount(1);
            _scrollAnimation.play();
            _scrollAnimation.setOnFinished( event -> {
                _scrollAnimation = null;
            });
        }
        else
        {
            // setScrollY clamps the target to the scroll bar range.
            _gridScrollPane.setScrollY(targetY);
        }
    }

    public void setGridModel(IImagesGridModel<T> gridModel, T currentSelection)
    {
        // Setting the same model instance again does nothing, including ignoring currentSelection.
        if ( _gridModel == gridModel ) return;

        // The model is assigned first so that setSelection computes the anchor index against the
        // new model.
        _gridModel = gridModel;
        // Silencing only skips the selection listener; onChange still updates the selected
        // pseudo-class of the visible cells.
        _selectionModel.setSilenced(true);
        _selectionModel.setSelection(currentSelection);
        _selectionModel.setSilenced(false);

        // The next layout sees a different model, so computeGridLayout discards the old rows and
        // starts a new GridLayout.
        requestLayout();
    }

    public IImagesGridModel<T> getGridModel()
    {
        return _gridModel;
    }

    public SelectionModel<T> getSelectionModel()
    {
        return _selectionModel;
    }

    private double getScrollY()
    {
        // Reads the scroll bar value; setScrollY keeps it equal to the pane's _posY.
        return _gridScrollPane._scrollBar.getValue();
    }

    private void setScrollY(double y)
    {
        _gridScrollPane.setScrollY(y);
    }

    private void recomputeNbrVisibleRowsInViewport()
    {
        // For example, a height of 500 with rows of 160 gives ceil(3.125) = 4 rows; the spacing is
        // not counted.
        _nbrVisibleRowsInViewport.set((int) Math.ceil(getHeight() / _rowHeight.doubleValue()));
        requestLayout();
    }

    private int getFirstVisibleRowNdx()
    {
        double scrollY = getScrollY();
        // For example, scrollY 330 with a pitch of 164 gives floor(2.01) = row 2.
        return (int) Math.floor(scrollY / (_rowHeight.get()+_cellSpacing));
    }

    private int getLastVisibleRowNdx()
    {
        double bottomY = _gridScrollPane.getScrollY() + getHeight();
        // Used as an exclusive bound: scrollY 330 with height 500 gives ceil(830 / 164) = 6.
        return (int) Math.ceil(bottomY / (_rowHeight.get()+_cellSpacing));
    }

    private int getLastRowToRenderNdx()
    {
        // One more row than is visible is rendered, so a partly scrolled row below the viewport
        // already has its cells.
        return getLastVisibleRowNdx() + 1;
    }

    /**
     * Builds a cell for a laid out item with the model's template and image, and wires clicks and
     * the shared context menu to it.
     */
    private CellNode<T> createCell(GridCellLayoutInfo<T> cellLayoutInfo, Image img)
    {
        Region cellContent = _gridModel.createCellTemplate(cellLayoutInfo.getItem());
        CellNode<T> cellNode = new CellNode<>(cellLayoutInfo, cellContent);
        cellNode.setImage(img);
        cellNode.setOnMouseClicked(event -> onCellClicked(event));
        cellNode.setOnContextMenuRequested( event -> {
            if ( _cellContextMenu != null ) _cellContextMenu.show(cellNode, event.getScreenX(), event.getScreenY());
        });

        // The selected state is set here because onChange only updates cells already in
        // _visibleCells.
        boolean isSelected = _selectionModel.isSelected(cellLayoutInfo.getItem());
        if ( isSelected ) cellNode.pseudoClassStateChanged(CellNode.PSEUDO_CLASS_SELECTED, true);
        return cellNode;
    }

    /**
     * Priority order: a double click with a callback, then Ctrl toggles the item, then Shift
     * selects a range from the anchor, otherwise the item becomes the only selection. Only the
     * double click is consumed, so other clicks also reach the grid's requestFocus handler.
     */
    private void onCellClicked(MouseEvent mouseEvent)
    {
        CellNode<T> clickedCell = (CellNode<T>)mouseEvent.getSource();
        T clickedItem = clickedCell.getCellLayoutInfo().getItem();

        if ( mouseEvent.getClickCount() == 2 && _onItemDoubleClicked != null )
        {
            _onItemDoubleClicked.call(clickedItem);
            mouseEvent.consume();
        }
        else if ( _ctrlCommandDown )
        {
            _selectionModel.toggleItemSelection(clickedItem);
        }
        else if ( _shiftDown )
        {
            _selectionModel.selectRangeFromPreviousSelection(clickedItem);
        }
        else
        {
            _selectionModel.setSelection(clickedItem);
        }
    }

    @Override
    protected void layoutChildren()
    {
        // computeGridLayout returns a row only when the width alone changed and there is an
        // anchor, telling us where the anchor item moved after the rows reflowed.
        int selectedItemRow = computeGridLayout(_selectionModel.getLatestSelectedItemNdx());
        double h = _rowHeight.get();
        Insets padding = getPadding();
        double width = getWidth();
        double maxX = width - padding.getRight();

        int firstVisibleRowNdx = getFirstVisibleRowNdx();
        // The render bound is clamped to the number of laid out rows, which is fewer near the end
        // of the model.
        int lastVisibleRowNdx = Math.min( getLastRowToRenderNdx(), _gridLayout._gridRows.size() );
        // If the reflowed anchor row is now off screen, the view is scrolled to it and the row
        // range is recomputed from the new scroll position.
        if ( selectedItemRow != -1 && (selectedItemRow < firstVisibleRowNdx || selectedItemRow > getLastVisibleRowNdx()) )
        {
            _gridScrollPane.scrollToRow(selectedItemRow);
            firstVisibleRowNdx = getFirstVisibleRowNdx();
            lastVisibleRowNdx = Math.min( getLastRowToRenderNdx(), _gridLayout._gridRows.size() );
        }

        // Cells in display order; this list replaces the children and the cache, so cells outside
        // the rendered rows are dropped.
        List<CellNode<T>> cells = new ArrayList<>();

        for (int ndxRow = firstVisibleRowNdx; ndxRow < lastVisibleRowNdx; ndxRow++)
        {
            GridRowLayout<T> rowLayout = _gridLayout.getRowLayout(ndxRow);
            double x = padding.getLeft();
            double y = _gridScrollPane.getRowY(ndxRow);

            for (GridCellLayoutInfo<T> cellLayout : rowLayout.getCells())
            {
                T item = _gridModel.getItemAt(cellLayout._imageNdx);
                // Cells are matched by item, so a cell survives while its item stays in a rendered
                // row, even across relayouts.
                CellNode<T> cell = _visibleCells.get(item);

                if ( cell != null )
                {
                    cells.add(cell);
                    // The same layout info object means the cell was placed by an earlier pass of
                    // the current layout; its width is reused and it is not resized again.
                    if ( cell._cellLayoutInfo == cellLayout )
                    {
                        x += cell.getLayoutBounds().getWidth() + _cellSpacing;
                        continue;
                    }
                }
                else
                {
                    // Only new cells request an image, at the current row height.
                    Image img = _gridModel.getImage(item, 0, h);
                    cell = createCell(cellLayout, img);
                    cells.add(cell);
                }

                // The width comes from the snapped aspect ratio and is scaled by (1 +
                // scaleFactor); for example, a 4:3 cell at height 160 is 213.33 wide, and 234.67
                // with a factor of 0.1.
                double cellWidth = cellLayout.getAspectRatio().getWidthForHeight(h);
                cellWidth = cellWidth + (cellWidth * rowLayout._scaleFactor);

                if ( rowLayout.isLast(cellLayout) )
                {
                    // To prevent minimal rounding errors on the width, for the last cell we use the remaining width only if pretty close to it
                    if ( Math.abs(x + cellWidth - maxX) < 5 ) cellWidth = maxX - x;
                }

                // y comes from getRowY, which adds the top padding to the row pitch.
                cell.resizeRelocate(x, y, cellWidth, h);
                x += cellWidth + _cellSpacing;
            }
        }

        // The cache is rebuilt from this pass only, so onChange and makeItemVisible see just the
        // cells now displayed.
        _visibleCells.clear();
        for (CellNode<T> cellNode : cells)
        {
            _visibleCells.put(cellNode._cellLayoutInfo.getItem(), cellNode);
        }

        // setAll removes the cells of rows that scrolled out and adds the new ones.
        getChildren().setAll(cells);
    }

    /**
     * @return row index of the targetItemNdx after the layout, so it can be visible in the scrollPane.
     */
    private int computeGridLayout(int targetItemNdx)
    {
        // Returns -1 when there is no target, when anything other than the width changed, or when
        // there is no model. Rows are appended until the render bound is reached and, if a target
        // is pending, until its row plus a viewport of rows exists.
        Insets padding = getPadding();
        // Row widths are computed inside the left and right padding.
        double gridWidth = getWidth() - padding.getLeft() - padding.getRight();
        double gridHeight = getHeight();
        double rowHeight = _rowHeight.doubleValue();
        // The bound depends on the current scroll position, so scrolling down extends the layout a
        // few rows at a time.
        int toRow = getLastRowToRenderNdx();
        int targetItemRow = -1;

        boolean layoutIsReusable = false;
        boolean onlyWidthHasChanged = false;
        boolean rowHeightChanged = false;

        if ( _gridLayout != null )
        {
            rowHeightChanged = _gridLayout._rowHeight != rowHeight;
            layoutIsReusable = _gridLayout.isReusable(_gridModel, gridWidth, gridHeight, rowHeight);
            onlyWidthHasChanged = _gridLayout.onlyWidthHasChanged(_gridModel, gridWidth, gridHeight, rowHeight);
        }

        // After a row height change the cached cells are dropped, so layoutChildren recreates them
        // and requests images at the new height.
        if ( rowHeightChanged ) _visibleCells.clear();

        // A target row is only tracked when only the width changed, because that is when existing
        // rows reflow and the anchor item may move to another row.
        if ( !onlyWidthHasChanged ) targetItemNdx = -1;

        // A reusable layout keeps its rows and is only extended; any other change starts from an
        // empty GridLayout.
        if ( !layoutIsReusable )
        {
            _gridLayout = new GridLayout<>(_gridModel, gridWidth, gridHeight, rowHeight);
        }

        if ( _gridModel == null ) return targetItemRow;
        boolean targetItemReached = targetItemNdx == -1;
        // layoutNextRow returns null once every item is placed, which ends the loop even if the
        // target was never reached.
        while ( _gridLayout._gridRows.size() < toRow || !targetItemReached )
        {
            GridRowLayout<T> nextRow = layoutNextRow();
            if ( nextRow == null ) break;
            _gridLayout.appendRow(nextRow);
            int lastLayoutedItemNdx = nextRow.getLastCell().getItemNdx();
            if ( !targetItemReached && targetItemNdx <= lastLayoutedItemNdx )
            {
                targetItemReached = true;
                targetItemRow = _gridLayout._gridRows.size()-1;
                // Once the target row is found, the bound moves to a full viewport of rows below
                // it, so scrolling to that row shows no empty area.
                toRow = targetItemRow + _nbrVisibleRowsInViewport.get();
            }
        }

        double estimatedRemainingHeight = 0;
        int lastLayoutedItemNdx = _gridLayout.getLastLayoutedItemNdx();

        // For example, 30 items in 6 rows average 5 per row; with 100 items, 100 - 29 = 71 items
        // give 14.2 rows, or 2272 at a row height of 160.
        if ( lastLayoutedItemNdx < _gridModel.getNbrItems()-1 && _gridLayout._gridRows.size() > 0 )
        {
            float averageCellsPerRow = (float) (lastLayoutedItemNdx + 1) / _gridLayout._gridRows.size();
            int remainingItemCount = _gridModel.getNbrItems() - lastLayoutedItemNdx;
            float estimatedRemainingRows = (float) remainingItemCount / averageCellsPerRow;
            estimatedRemainingHeight = estimatedRemainingRows * rowHeight;
        }

        // With 6 rows of 160, spacing 4 and no padding, this gives 2272 + 6 * 164 - 4 = 3252; one
        // spacing is removed since there is no gap after the last row.
        double newHeight = estimatedRemainingHeight;
        newHeight += padding.getTop() + padding.getBottom();
        newHeight += _gridLayout._gridRows.size() * (rowHeight + _cellSpacing);
        newHeight -= _cellSpacing;

        // Setting this property updates the scroll bar maximum through the GridScrollPane
        // listener.
        _layoutHeight.set(newHeight);

        return targetItemRow;
    }

    private GridRowLayout<T> layoutNextRow()
    {
        // Width and height come from _gridLayout, so it must already match the current size when
        // this is called.
        double rowWidth = _gridLayout._width;
        double rowHeight = _gridLayout._rowHeight;
        int imageNdx = _gridLayout.getLastLayoutedItemNdx() + 1; // + 1 -> Shift to next item.
        boolean continueRowLayout = imageNdx < _gridModel.getNbrItems();
        double remainingWidth = rowWidth;

        List<GridCellLayoutInfo<T>> imagesInRows = new ArrayList<>(5);

        while ( continueRowLayout )
        {
            T item = _gridModel.getItemAt(imageNdx);
            Dimension2D imageSize = _gridModel.getImageSize(item);
            GridCellLayoutInfo<T> imgMetaData = new GridCellLayoutInfo<>(item, imageNdx, imageSize);
            double imgWidthForHeight = imgMetaData.getAspectRatio().getWidthForHeight(rowHeight);

            // Keeps leftover width if too much for a new image.
            if ( imgWidthForHeight / 2 > remainingWidth ) break;

            imagesInRows.add(imgMetaData);
            imageNdx++;
            remainingWidth -= imgWidthForHeight + _cellSpacing;

            // The row ends when the model runs out or the width is used up.
            continueRowLayout = imageNdx < _gridModel.getNbrItems() && remainingWidth > 0;
        }

        // null means no item was left to place; both callers stop appending rows on it.
        if ( imagesInRows.size() == 0 ) return null;

        remainingWidth += _cellSpacing; // One cellspacing was added to much in remainingWidth calculation
        // Leftover width is spread in proportion: cells of 300 in a 1000 wide row with spacing 4
        // leave 88, then 92, giving 92 / 908 = 0.1013, so each cell becomes 330.4 wide and the
        // last one is snapped to the row end in layoutChildren.
        double scaleFactor = remainingWidth / (rowWidth-remainingWidth);

        return new GridRowLayout<>(scaleFactor, imagesInRows);
    }

    /**
     * One grid cell: the image drawn on a canvas behind the model's template region, plus a
     * placeholder icon when there is no image. As a ChangeListener it waits for a loading image's
     * progress to reach 1.
     */
    private static class CellNode<T> extends Pane implements ChangeListener<Number>
    {
        private GridCellLayoutInfo<T> _cellLayoutInfo;
        private Canvas _bgCanvas;
        private Image _image;
        private Rectangle _clip;
        private Region _cellTemplate;

        /**
         * CSS states: armed while pressed, selected as set by SelectionModel and createCell,
         * noimage when setImage receives null.
         */
        private final static PseudoClass PSEUDO_CLASS_ARMED = PseudoClass.getPseudoClass("armed");
        private final static PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");
        private final static PseudoClass PSEUDO_NO_IMAGE = PseudoClass.getPseudoClass("noimage");

        private FadeTransition _fadeTransition;
        private Node _noPicIcon;

        CellNode(GridCellLayoutInfo<T> cellLayoutInfo, Region cellTemplate)
        {
            getStyleClass().add("grid-cell");
            setFocusTraversable(false);
            setManaged(false);
            _cellLayoutInfo = cellLayoutInfo;
            _cellTemplate = cellTemplate;
            // The template ignores the mouse so clicks land on the CellNode, whose source
            // onCellClicked casts to read the item.
            _cellTemplate.setMouseTransparent(true);
            _cellTemplate.setManaged(false);

            // The clip follows the cell's size and is applied to the canvas; layoutChildren moves
            // it against the canvas offset so only the part inside the cell shows.
            _clip = new Rectangle();
            _clip.widthProperty().bind(widthProperty());
            _clip.heightProperty().bind(heightProperty());

            _bgCanvas = new Canvas();
            _bgCanvas.setManaged(false);
            _bgCanvas.setMouseTransparent(true);
            _bgCanvas.setClip(_clip);

            if ( _cellTemplate != null )
            {
                getChildren().addAll(_bgCanvas, _cellTemplate);
            }
            else
            {
                getChildren().add(_bgCanvas);
            }

            // The armed state follows the pressed state, and each press or release requests focus.
            pressedProperty().addListener( (observable, oldValue, armed) -> {
                pseudoClassStateChanged(PSEUDO_CLASS_ARMED, armed);
                requestFocus();
            } );
        }

        Region getCellTemplate()
        {
            return _cellTemplate;
        }

        GridCellLayoutInfo<T> getCellLayoutInfo()
        {
            return _cellLayoutInfo;
        }

        /**
         * When loading completes the listener removes itself, the canvas fades in over 100 ms from
         * fully transparent, and a layout is requested so the image gets drawn.
         */
        @Override public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
        {
            if ( newValue.doubleValue() >= 1 )
            {
                _image.progressProperty().removeListener(this);
                _bgCanvas.setOpacity(0);
                _fadeTransition = new FadeTransition(Duration.millis(100), _bgCanvas);
                _fadeTransition.setToValue(1);
                _fadeTransition.play();
                requestLayout();
            }
        }

        void setImage(Image img)
        {
            // A new image cancels any running fade from the previous one.
            _image = img;

            if (_fadeTransition != null )
            {
                _fadeTransition.stop();
                _fadeTransition = null;
            }

            pseudoClassStateChanged(PSEUDO_NO_IMAGE, img == null);

            if ( _image == null )
            {
                // The placeholder icon is created once and kept until an image arrives, at which
                // point it is removed.
                if ( _noPicIcon == null )
                {
                    _noPicIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CAMERA_OFF, "64px");
                    _noPicIcon.setOpacity(0.25);
                    getChildren().add(_noPicIcon);
                }
            }
            else
            {
                if ( _noPicIcon != null )
                {
                    getChildren().remove(_noPicIcon);
                }
                _noPicIcon = null;
            }

            // A loading image is drawn only when changed sees progress 1; an already loaded image,
            // or none, just needs a layout.
            if ( _image != null && _image.getProgress() < 1.0 )
            {
                _image.progressProperty().addListener(this);
            }
            else
            {
                requestLayout();
            }
        }

        /**
         * Fills the cell with the image, drawn only once fully loaded. If the image is narrower
         * than the cell, the canvas takes the cell width, a height scaled by the same ratio, and
         * is moved up; otherwise it keeps the image width and the cell height and is moved left by
         * half the excess. In both cases the whole image is drawn stretched to the canvas size.
         */
        @Override protected void layoutChildren()
        {
            if ( _cellTemplate != null )
            {
                _cellTemplate.resizeRelocate(0, 0, getWidth(), getHeight());
            }

            double w = getWidth();
            double h = getHeight();
            GraphicsContext gc = _bgCanvas.getGraphicsContext2D();
            if ( _image != null && _image.getProgress() >= 1.0 )
            {
                _bgCanvas.setVisible(true);
                if ( _image.getWidth() < w )
                {
                    double scaleUpRatio = w / _image.getWidth();
                    double scaledH = _image.getHeight() * scaleUpRatio;
                    double y = (scaledH-_image.getHeight()) / 2 * -1;
                    _bgCanvas.setWidth(w);
                    _bgCanvas.setHeight(scaledH);
                    _bgCanvas.relocate(0, y);
                    gc.drawImage(_image, 0, 0, _image.getWidth(), _image.getHeight(), 0, 0, _bgCanvas.getWidth(), _bgCanvas.getHeight());
                }
                else
                {
                    double x = (_image.getWidth() - w) / 2 * -1;
                    _bgCanvas.setWidth(_image.getWidth());
                    _bgCanvas.setHeight(h);
                    _bgCanvas.relocate(x, 0);
                    gc.drawImage(_image, 0, 0, _image.getWidth(), _image.getHeight(), 0, 0, _bgCanvas.getWidth(), _bgCanvas.getHeight());
                }
            }
            else
            {
                _bgCanvas.setVisible(false);
            }

            if ( _bgCanvas.isVisible() )
            {
                // The clip is in canvas coordinates, so it is shifted by the negative canvas
                // offset to line up with the cell's own bounds.
                _clip.relocate(_bgCanvas.getLayoutX() * -1, _bgCanvas.getLayoutY() * -1);
            }

            if ( _noPicIcon != null )
            {
                // The placeholder icon is centered in the whole cell.
                layoutInArea(_noPicIcon, 0, 0, w, h, 0, HPos.CENTER, VPos.CENTER);
            }
        }
    }

    /**
     * Hosts the grid and a vertical scroll bar on its right. Scrolling moves the grid up with
     * translateY instead of moving a viewport, and this pane's clip hides whatever lies outside
     * it.
     */
    public static class GridScrollPane extends Region
    {
        private final ScrollBar _scrollBar;
        private final ImagesGrid _grid;
        /**
         * Current scroll offset, kept equal to the scroll bar value by setScrollY.
         */
        private double _posY;

        public GridScrollPane(ImagesGrid grid)
        {
            _grid = grid;

            _scrollBar = new ScrollBar();
            _scrollBar.setOrientation(Orientation.VERTICAL);
            _scrollBar.setVisible(true);
            // Placed in layoutChildren. Unmanaged, its relayout when the grid's layout sets its
            // max does not leave this pane marked dirty under clean parents, which would stop
            // every later grid and cell layout request here.
            _scrollBar.setManaged(false);
            _scrollBar.setMin(0);
            // The maximum is content height minus pane height, floored at 0; for example, 3252 -
            // 600 = 2652.
            _grid._layoutHeight.addListener( (observable, oldValue, layoutHeight) -> {
                double maxY = layoutHeight.doubleValue() - getHeight();
                if ( maxY < 0 ) maxY = 0;
                _scrollBar.setMax(maxY);
            });
            // Dragging the scroll bar goes through setScrollY, which moves the grid.
            _scrollBar.valueProperty().addListener((observable, oldValue, y) -> setScrollY(y.doubleValue()));

            // Wheel deltaY is positive when scrolling up, so it is subtracted from the offset.
            setOnScroll(event -> setScrollY(getScrollY() - event.getDeltaY()));

            // The clip follows this pane's size so the translated grid does not paint outside it.
            Rectangle clipRectangle = new Rectangle();
            setClip(clipRectangle);
            layoutBoundsProperty().addListener( (observable, oldValue, newValue) -> {
                clipRectangle.setWidth(newValue.getWidth());
                clipRectangle.setHeight(newValue.getHeight());
            });

            getChildren().addAll(_grid, _scrollBar);
        }

        /**
         * Clamps to [0, max - 1]; with a maximum of 0, y becomes -1 and then 0. Setting the bar
         * value calls this again through its listener, and the unchanged-value check ends that
         * call at once. The layout request lets the grid create cells for rows that have come into
         * view.
         */
        public void setScrollY(double y)
        {
            if ( _posY != y )
            {
                if ( y >= _scrollBar.getMax() ) y = _scrollBar.getMax()-1;
                if ( y < 0 ) y = 0;
                _posY = y;
                _scrollBar.setValue(_posY);
                _grid.setTranslateY(_posY * -1);
                _grid.requestLayout();
            }
        }

        public double getScrollY()
        {
            return _posY;
        }

        @Override protected void layoutChildren()
        {
            // The scroll bar takes its preferred width on the right; the grid gets the rest and
            // only the pane's height, and rows below it are revealed by the translation.
            double sbarWidth = _scrollBar.isVisible() ? _scrollBar.prefWidth(-1) : 0;
            double w = getWidth();
            double h = getHeight();

            _scrollBar.resizeRelocate(w-sbarWidth, 0, sbarWidth, h);
            _grid.resizeRelocate(0, 0, w - sbarWidth, h);
        }

        public void scrollToNextPage()
        {
            // One page is this pane's height.
            setScrollY(_posY + getHeight());
        }

        public void scrollToPreviousPage()
        {
            setScrollY(_posY - getHeight());
        }

        public void scrollToFirstPage()
        {
            setScrollY(0);
        }

        public void scrollToRow(int selectedItemRow)
        {
            // Row top without padding, the same formula makeItemVisible uses.
            setScrollY(selectedItemRow * (_grid._rowHeight.get() + _grid._cellSpacing));
        }

        public double getRowY(int row)
        {
            // Row top including the top padding, which layoutChildren uses to place cells.
            return (_grid._rowHeight.get() + _grid._cellSpacing) * row + _grid.getPadding().getTop();
        }
    }

    /**
     * Where one item sits in the layout: the item, its model index and its snapped aspect ratio.
     * layoutChildren compares these objects by identity to tell whether a cell was placed by the
     * current layout.
     */
    private static class GridCellLayoutInfo<T>
    {
        private final T _item;
        private final int _imageNdx;
        private final AspectRatio _aspectRatio;

        GridCellLayoutInfo(T item, int imageNdx, Dimension2D realImageSize)
        {
            _item = item;
            _imageNdx = imageNdx;

            if ( realImageSize == null )
            {
                // Without a known image size the cell is laid out as 4:3.
                _aspectRatio = AspectRatio._4x3;
            }
            else
            {
                _aspectRatio = AspectRatio.getClosesAspectRatio(realImageSize.getWidth(), realImageSize.getHeight());
            }
        }

        T getItem()
        {
            return _item;
        }

        int getItemNdx()
        {
            return _imageNdx;
        }

        AspectRatio getAspectRatio()
        {
            return _aspectRatio;
        }
    }

    /**
     * The cells of one row with the factor that stretches or shrinks their widths to fill the row.
     */
    private static class GridRowLayout<T>
    {
        private final double _scaleFactor;
        private final List<GridCellLayoutInfo<T>> _cellsLayout;

        GridRowLayout(double scaleFactor, List<GridCellLayoutInfo<T>> cellsLayout)
        {
            _scaleFactor = scaleFactor;
            _cellsLayout = cellsLayout;
        }

        List<GridCellLayoutInfo<T>> getCells()
        {
            return _cellsLayout;
        }

        int getCellsCount()
        {
            return _cellsLayout.size();
        }

        boolean isLast(GridCellLayoutInfo<T> cellLayout)
        {
            // Compared by identity, which works because each info object belongs to exactly one
            // row.
            return getLastCell() == cellLayout;
        }

        GridCellLayoutInfo<T> getLastCell()
        {
            // Rows are never empty, since layoutNextRow returns null instead of an empty row.
            return _cellsLayout.get(getCellsCount()-1);
        }
    }

    /**
     * Cached rows for one model, width, height and row height. Rows are appended in model order
     * starting at item 0, so their items are contiguous and row lookups can add up cell counts.
     */
    private static class GridLayout<T>
    {
        final IImagesGridModel<T> _model;
        final double _width;
        final double _height;
        final double _rowHeight;
        final List<GridRowLayout<T>> _gridRows;

        private GridLayout(IImagesGridModel<T> model, double width, double height, double rowHeight)
        {
            _model = model;
            _width = width;
            _height = height;
            _rowHeight = rowHeight;
            _gridRows = new ArrayList<>();
        }

        private void appendRow(GridRowLayout<T> row)
        {
            _gridRows.add(row);
        }

        private boolean isReusable(IImagesGridModel model, double width, double height, double rowHeight)
        {
            // Exact double comparison: any size or row height change forces a new layout.
            return  model == _model && _width == width && _height == height && _rowHeight == rowHeight;
        }

        private boolean onlyWidthHasChanged(IImagesGridModel model, double width, double height, double rowHeight)
        {
            // True when the size differs only in width, so the caller should track where the
            // anchor item moves.
            return  model == _model && _width != width && _height == height && _rowHeight == rowHeight;
        }

        private GridRowLayout<T> getRowLayout(int row)
        {
            return _gridRows.get(row);
        }

        private int getCellsCountInRow(int row)
        {
            return getRowLayout(row).getCellsCount();
        }

        public int getRowForItemNdx(int itemNdx)
        {
            // For rows of 3, 4 and 2 cells, item 5 gives counts 3 then 7, so row 1; an item past
            // the laid out rows gives -1.
            int count = 0;
            for (int rowNdx = 0; rowNdx < _gridRows.size(); rowNdx++)
            {
                count += getCellsCountInRow(rowNdx);
                if ( itemNdx < count ) return rowNdx;
            }

            return -1;
        }

        int getLastLayoutedItemNdx()
        {
            // -1 for an empty layout, so layoutNextRow starts at item 0.
            int lastItemNdx = -1;

            if ( _gridRows.size() > 0 )
            {
                GridRowLayout<T> lastRow = _gridRows.get(_gridRows.size()-1);
                GridCellLayoutInfo<T> lastCell = lastRow.getCells().get(lastRow.getCellsCount()-1);
                lastItemNdx = lastCell.getItemNdx();
            }

            return lastItemNdx;
        }
    }

    /**
     * The fixed ratios images are snapped to, so cell widths come from a small set of values.
     */
    private enum AspectRatio
    {
        _1x1(1, 1),
        _3x2(3, 2),
        _2x3(2, 3),
        _4x3(4, 3),
        _3x4(3, 4),
        _16x9(16, 9);

        private final double _ratio;
        /**
         * Cached once so values() does not return a new array on each lookup.
         */
        private static final AspectRatio[] _values = values();

        AspectRatio(double w, double h)
        {
            _ratio = w / h;
        }

        public double getWidthForHeight(double h)
        {
            return h * _ratio;
        }

        public static AspectRatio getClosesAspectRatio(double w, double h)
        {
            // Nearest by absolute difference, with ties keeping the earlier ratio: 1920x1080 is
            // 1.78 and becomes 16:9, while 1000x900 is 1.11, 0.11 from 1:1 and 0.22 from 4:3, so
            // it becomes 1:1.
            double realRatio = w / h;
            AspectRatio closestRatio = _1x1;

            for (AspectRatio ratio : _values)
            {
                double diff1 = Math.abs(realRatio - closestRatio._ratio);
                double diff2 = Math.abs(realRatio - ratio._ratio);
                if ( diff2 < diff1 ) closestRatio = ratio;
            }

            return closestRatio;
        }
    }

    /**
     * Holds the set of selected items plus an anchor, the latest selected item with its model
     * index. The anchor starts Shift ranges and keyboard moves, and layoutChildren keeps its row
     * in view. Each change notifies the listener and refreshes the visible cells.
     */
    public static class SelectionModel<T>
    {
        /**
         * When set, only the listener call is skipped; the cells' pseudo-classes are still
         * updated.
         */
        private boolean _silenced;
        private final Set<T> _selectedItems;
        private T _latestSelectedItem;
        private int _latestSelectedItemNdx = -1;
        private final ImagesGrid<T> _grid;

        private SelectionModel(ImagesGrid<T> grid)
        {
            _selectedItems = new HashSet<>();
            _grid = grid;
        }

        public Set<T> getSelectedItems()
        {
            // Returns the live set, so callers see later changes.
            return _selectedItems;
        }

        public List<T> getSelectedItemsAsList()
        {
            // A copy in HashSet iteration order, not model order.
            return new ArrayList<>(_selectedItems);
        }

        public void setSilenced(boolean silenced)
        {
            _silenced = silenced;
        }

        public boolean hasSelection()
        {
            return _selectedItems.size() > 0;
        }

        public T getLatestSelectedItem()
        {
            return _latestSelectedItem;
        }

        /**
         * Adds every item between the anchor and the given item, both included, to the current
         * selection; an anchor at 7 and a click at 3 add items 3 to 7. The given item becomes the
         * new anchor even when one index is -1 and nothing is added.
         */
        public void selectRangeFromPreviousSelection(T selectedItem)
        {
            if ( _latestSelectedItem == null ) return;

            int firtstItemNdx = _grid.getGridModel().getItemIndex(_latestSelectedItem);
            int lastItemNdx = _grid.getGridModel().getItemIndex(selectedItem);
            int fromNdx = Math.min(firtstItemNdx, lastItemNdx);
            int toNdx = Math.max(firtstItemNdx, lastItemNdx);

            if ( fromNdx != -1 && toNdx != -1 )
            {
                for (int ndx = fromNdx; ndx <= toNdx; ndx++)
                {
                    T item = _grid.getGridModel().getItemAt(ndx);
                    if ( !_selectedItems.contains(item) ) _selectedItems.add(item);
                }
            }

            setLatestSelectedItem(selectedItem);
            onChange();
        }

        public void setSelection(T item)
        {
            // The anchor being passed again returns before clearing, so nothing changes and no
            // listener is called.
            if ( _latestSelectedItem == item ) return;

            _selectedItems.clear();

            // Clearing notifies here; a non-null item notifies through addToSelection.
            if ( item == null )
            {
                setLatestSelectedItem(null);
                onChange();
            }
            else
            {
                addToSelection(item);
            }
        }

        private void clearSelection()
        {
            setSelection(null);
        }

        public void addToSelection(T item)
        {
            // An item already in the set is neither made the anchor nor reported.
            if ( !_selectedItems.contains(item) )
            {
                _selectedItems.add(item);
                setLatestSelectedItem(item);
                onChange();
            }
        }

        private void setLatestSelectedItem(T item)
        {
            _latestSelectedItem = item;
            // The index is cached for keyboard navigation and layoutChildren; it is -1 without an
            // item or a model.
            if ( item != null && _grid.getGridModel() != null)
            {
                _latestSelectedItemNdx = _grid.getGridModel().getItemIndex(item);
            }
            else
            {
                _latestSelectedItemNdx = -1;
            }
        }

        private void onChange()
        {
            if ( _grid._selectionListener != null && !_silenced )
            {
                _grid._selectionListener.onGridSelectionChanged(this);
            }

            // Only cells in _visibleCells are updated; cells created later get their state in
            // createCell.
            for (CellNode<T> cellNode : _grid._visibleCells.values())
            {
                boolean isSelected = _selectedItems.contains(cellNode.getCellLayoutInfo().getItem());
                cellNode.pseudoClassStateChanged(CellNode.PSEUDO_CLASS_SELECTED, isSelected);
            }
        }

        public boolean isSelected(T item)
        {
            return _selectedItems.contains(item);
        }

        public void selectToEnd()
        {
            // Needs an anchor; the range runs from it to the model's last item.
            if ( _latestSelectedItem == null ) return;

            T lastItem = _grid.getGridModel().getItemAt(_grid.getGridModel().getNbrItems()-1);
            selectRangeFromPreviousSelection(lastItem);
        }

        public int getLatestSelectedItemNdx()
        {
            return _latestSelectedItemNdx;
        }

        public void toggleItemSelection(T item)
        {
            if ( _selectedItems.contains(item) )
            {
                removeFromSelection(item);
            }
            else
            {
                addToSelection(item);
            }
        }

        public void removeFromSelection(T item)
        {
            // Removing an item leaves the anchor unchanged, even if it was the removed item.
            if ( _selectedItems.remove(item) )
            {
                onChange();
            }
        }

        public void selectNext()
        {
            // Navigation needs a selection and starts from the anchor index; nothing happens at
            // the last item.
            if ( !hasSelection() || _grid.getGridModel() == null ) return;
            if ( _latestSelectedItemNdx == _grid.getGridModel().getNbrItems()-1) return;

            T newSelection = _grid.getGridModel().getItemAt(_latestSelectedItemNdx+1);

            // Shift extends the selection by one item, which becomes the anchor; otherwise the
            // next item replaces the selection.
            if ( _grid._shiftDown )
            {
                addToSelection(newSelection);
            }
            else
            {
                setSelection(newSelection);
            }
        }

        public void selectPrevious()
        {
            if ( !hasSelection() || _grid.getGridModel() == null ) return;

            // Nothing happens at the first item.
            if ( _latestSelectedItemNdx == 0 ) return;
            T newSelection = _grid.getGridModel().getItemAt(_latestSelectedItemNdx-1);

            if ( _grid._shiftDown )
            {
                addToSelection(newSelection);
            }
            else
            {
                setSelection(newSelection);
            }
        }

        public void selectAll()
        {
            if ( _grid.getGridModel() == null ) return;

            // The first item is made the anchor, then the range to the last item is added.
            setSelection(_grid.getGridModel().getItemAt(0));
            selectToEnd();
        }
    }

    /**
     * Called from onChange on each selection change unless the model is silenced.
     */
    @FunctionalInterface
    public interface ISelectionListener<T>
    {
        void onGridSelectionChanged(SelectionModel<T> selectionModel);
    }
}
