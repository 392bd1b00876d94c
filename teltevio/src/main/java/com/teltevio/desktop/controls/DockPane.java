/*
 * Lays out a centre region with left, right and optional top regions that slide in and out over
 * it, and lets the user resize the side regions by dragging thin invisible handles at their edges.
 * Each of the three visibility flags starts a TranslateTransition when it changes. The panel's own
 * layoutChildren places every child by hand, and it leaves the centre at full size until a panel's
 * opening animation has ended. The animation completion handlers request a new layout and notify
 * the optional IPaneListener. setChilds must be called, directly or through the second
 * constructor, before the splitter methods or the toggles are used.
 */
package com.teltevio.desktop.controls;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.CacheHint;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 *
 * Panneau composé de 4 parties, une partie centrale, une partie gauche, une partie droite et une partie haute optionnelle
 * Les panneaux gauche, droit et haut peuvent être masqués ou non. Ils peuvent glisser par dessus la partie centrale.
 *
 */
public class DockPane extends Pane
{
    /**
     * Left, centre and right are dereferenced without null checks, so all three must be set; only
     * the top region may be null.
     */
    private Region _left;
    private Region _center;
    private Region _right;
    private Region _top;


    /**
     * Flipping any of these flags runs the matching toggle method, which animates the panel and
     * then updates the layout.
     */
    private SimpleBooleanProperty _leftPaneVisible = new SimpleBooleanProperty(true);
    private SimpleBooleanProperty _rightPaneVisible = new SimpleBooleanProperty(true);
    private SimpleBooleanProperty _topPaneVisible = new SimpleBooleanProperty(false);

    /**
     * Non-null only while an animation is running; the isXxxFullyOpened methods and the layout
     * read this to tell an animating panel from a settled one.
     */
    private TranslateTransition _leftPaneToggleTransition;
    private TranslateTransition _rightPaneToggleTransition;
    private TranslateTransition _topPaneToggleTransition;

    /**
     * Each splitter stores the region whose right or bottom edge it follows; the right splitter
     * follows the centre, which places it on the right panel's left edge.
     */
    private VerticalInvisibleSplitter _splitterLeft;    // Splitter gauche
    private VerticalInvisibleSplitter _splitterRight;   // Splitter droit
    private HorizontalInvisibleSplitter _splitterTop;   // Splitter du haut

    private IPaneListener _paneListener;

    private final static Duration TRANSITION_DURATION = Duration.millis(150);

    /**
     * Only prepares the flags and the clip; no child exists until setChilds is called.
     */
    public DockPane(boolean openLeft, boolean openRight, boolean openTop)
    {
        setMaxWidth(Double.MAX_VALUE);
        setMaxHeight(Double.MAX_VALUE);

        _leftPaneVisible.set(openLeft);
        _rightPaneVisible.set(openRight);
        _topPaneVisible.set(openTop);

        // Listeners are registered after the initial set calls so that the constructor's own
        // values do not start an animation.
        _leftPaneVisible.addListener((observable, oldValue, open)           -> toggleLeftPane(open));
        _rightPaneVisible.addListener((observable, oldValue, open)          -> toggleRightPane(open));
        _topPaneVisible.addListener((observable, oldValue, open)            -> toggleTopPane(open));
        // From this point the top flag takes the left flag's value and the two change together, so
        // opening or closing the left panel also runs the top panel's toggle.
        _topPaneVisible.bindBidirectional(_leftPaneVisible);

        // S'assure que les panneaux gauches et droits ne dépassent de la zone du panneau
        final Rectangle clip = new Rectangle();
        // Binding the clip to the pane's size keeps panels that are translated off-screen, or are
        // sliding, from drawing outside the pane.
        clip.widthProperty().bind(widthProperty());
        clip.heightProperty().bind(heightProperty());
        setClip(clip);
    }

    public DockPane(Region left, Region center, Region right, Region top, boolean openLeft, boolean openRight, boolean openTop)
    {
        this(openLeft, openRight, openTop);

        setChilds(left, center, right, top);
    }

    public void addCssClass(String cssClass)
    {
        getStyleClass().add(cssClass);
    }

    public void setPaneListener(IPaneListener listener)
    {
        _paneListener = listener;
    }

    public SimpleBooleanProperty leftPaneVisibleProperty()
    {
        return _leftPaneVisible;
    }

    public SimpleBooleanProperty rightPaneVisibleProperty()
    {
        return _rightPaneVisible;
    }

    public SimpleBooleanProperty topPaneVisibleProperty() { return _topPaneVisible; }

    /**
     * True only when the flag is set and no animation is running, so a panel that is still sliding
     * open does not yet reserve space in the layout.
     */
    public boolean isLeftPaneFullyOpened()
    {
        return _leftPaneVisible.get() && _leftPaneToggleTransition == null;
    }

    public boolean isRightPaneFullyOpened()
    {
        return _rightPaneVisible.get() && _rightPaneToggleTransition == null;
    }

    public boolean isTopPaneFullyOpened()
    {
        return _topPaneVisible.get() && _topPaneToggleTransition == null;
    }

    public void showLeftSplitter(boolean show)
    {
        _splitterLeft.setVisible(show);
    }

    public void showRightSplitter(boolean show)
    {
        _splitterRight.setVisible(show);
    }

    public void showTopSplitter(boolean show)
    {
        _splitterTop.setVisible(show);
    }

    /**
     * Replaces every child; left, centre and right must be non-null. A panel whose flag is false
     * is first translated by its preferred size so that it starts fully off-screen.
     */
    public void setChilds(Region left, Region center, Region right, Region top)
    {
        getChildren().clear();

        _left = left;
        _center = center;
        _right = right;
        _top = top;

        if (!leftPaneVisibleProperty().get())
            _left.setTranslateX(_left.prefWidth(-1) * -1);
        // The right panel is hidden by moving it right by its own width, and the left one by
        // moving it left, so each sits just past its edge of the clip.
        if (!rightPaneVisibleProperty().get())
            _right.setTranslateX(_right.prefWidth(-1));

        _left.setVisible(_leftPaneVisible.get());
        _right.setVisible(_rightPaneVisible.get());

        // The right splitter is tied to the centre region because its x position is the centre's
        // right edge, which is where the right panel begins.
        _splitterLeft = new VerticalInvisibleSplitter(_left);
        _splitterRight = new VerticalInvisibleSplitter(_center);

        _splitterLeft.setOnMouseDragged(event -> onVerticalSplitterDragged(event));
        _splitterRight.setOnMouseDragged(event -> onVerticalSplitterDragged(event));

        if (top != null)
        {
            if (!topPaneVisibleProperty().get())
                _top.setTranslateY(_top.prefHeight(-1) * -1);

            _top.setVisible(_topPaneVisible.get());

            _splitterTop = new HorizontalInvisibleSplitter(_top);
            _splitterTop.setOnMouseDragged(event -> onHorizontalSplitterDragged(event));

            // The order sets the drawing order: the centre comes first so that the top, left and
            // right panels and their splitters are drawn over it.
            getChildren().addAll(center, top, _splitterTop, left, _splitterLeft, right, _splitterRight);
        }
        else
        {
            getChildren().addAll(center, left, _splitterLeft, right, _splitterRight);
        }

        // Par contre les parties ne sont pas gérées pas le conteneur: il n'est pas
        // possible de re layout, il faut recalculer nous même les positions relocate
        for(Node node : getChildren())
            node.setManaged(false);
    }

    /**
     * Sums the three regions' minimum widths and adds a fixed 100-pixel margin for the splitters,
     * for example 150 + 300 + 150 gives 700.
     */
    protected double computeMinWidth(double height)
    {
        if (getChildren().size() == 0)
            return 0;

        double w = _left.minWidth(height);
        w += _center.minWidth(height);
        w += _right.minWidth(height);
        w += 100;       // On rajoute un peu de marge pour les splitters
        return w;
    }

    protected double computeMinHeight(double width)
    {
        return 300;
    }

    @Override
    protected void layoutChildren()
    {
        // Before setChilds has run there is nothing to place.
        if (_left == null || _center == null || _right == null)
            return;

        final double width = getWidth();
        final double height = getHeight();
        // Preferred sizes are used here because the splitter drag handlers resize the panels by
        // changing their preferred width or height.
        final double topPaneHeight = _top != null ?_top.prefHeight(-1) :0;
        final double leftPaneWidth  = _left.prefWidth(-1);
        final double rightPaneWidth = _right.prefWidth(-1);

        double centerX = 0;
        double centerPaneWidth = width;
        double centerY = 0;

        if (_top != null && isTopPaneFullyOpened())
            centerY = topPaneHeight;

        // Example: with a width of 1000, a left panel of 200 and a right panel of 250, both fully
        // open, the centre is placed at x=200 with a width of 550.
        if (isLeftPaneFullyOpened())
        {
            centerX = leftPaneWidth;
            centerPaneWidth -= leftPaneWidth;
        }

        if (isRightPaneFullyOpened())
            centerPaneWidth -= rightPaneWidth;


        // The centre starts below the top panel only when that panel is fully open; otherwise the
        // top panel overlaps it.
        _center.resizeRelocate(centerX, centerY, centerPaneWidth, height - centerY);


        // A size of 0 means the region has never been laid out, so a hidden panel still gets its
        // size once; after that a hidden panel keeps its last bounds.
        if (_top != null && (_top.isVisible() || _top.getHeight() == 0))
            _top.resizeRelocate(centerX, 0, centerPaneWidth, topPaneHeight);

        if (_left.isVisible() || _left.getWidth() == 0)
            _left.resizeRelocate(0, 0, leftPaneWidth, height);

        if (_right.isVisible() || _right.getWidth() == 0)
            _right.resizeRelocate(width - rightPaneWidth, 0, rightPaneWidth, height);
    }

    /**
     * Clamps the pointer x between the allowed minimum and maximum, then converts it into a new
     * preferred width for the left or right panel and asks for a new layout.
     */
    private void onVerticalSplitterDragged(MouseEvent mouseEvent)
    {
        final VerticalInvisibleSplitter splitter = (VerticalInvisibleSplitter) mouseEvent.getSource();
        final Region resizedNode = splitter._resizedNode;
        double minX = 0;
        double maxX = 0;

        // For the left panel the upper limit leaves the centre its minimum width plus the width of
        // the right panel when that panel is open.
        if (resizedNode == _left)
        {
            minX = _left.getMinWidth();
            maxX = getMaxAvailaibleWidthForLeftPane();
        }
        else if (resizedNode == _center)
        {
            // Le splitter accroché au centre redimensionne le panneau droit
            minX = getMaxAvailaibleWidthForRightPane();
            // For the right panel the lower limit is the centre's minimum width plus the open left
            // panel's width; the upper limit keeps the right panel's minimum width.
            maxX = getWidth() - _right.getMinWidth();
        }

        // Scene coordinates are converted so that mouseX is measured from this pane's left edge.
        final Point2D mouseCoords = sceneToLocal(mouseEvent.getSceneX(), mouseEvent.getSceneY());
        double mouseX = mouseCoords.getX();

        // Values that fall out of range are pulled one pixel inside the limit, for example a
        // maximum of 500 and a pointer at 700 give 499.
        if (mouseX < minX)
            mouseX = minX + 1;
        if (mouseX > maxX)
            mouseX = maxX - 1;

        if (resizedNode == _left)
        {
            final Bounds paneBounds = _left.getBoundsInParent();
            // The left panel's width is the distance from its left edge to the pointer; at
            // translateX 0 and mouseX 499 that is 499.
            final double newPrefWidth = mouseX - paneBounds.getMinX();

            _left.setPrefWidth(newPrefWidth);
        }
        else if (resizedNode == _center)
        {
            final Bounds paneBounds = _right.getBoundsInParent();
            // The right panel grows leftward from its right edge: with its right edge at 1000 and
            // the pointer at 850, the new width is 150.
            final double newPrefWidth = paneBounds.getMaxX() - mouseX;

            _right.setPrefWidth(newPrefWidth);
        }

        requestLayout();
    }

    /**
     * The top panel starts at y=0, so the clamped pointer y becomes its new preferred height
     * directly.
     */
    private void onHorizontalSplitterDragged(MouseEvent mouseEvent)
    {
        final Point2D mouseCoords = sceneToLocal(mouseEvent.getSceneX(), mouseEvent.getSceneY());
        double mouseY = mouseCoords.getY();
        final double minY = _top.getMinHeight();
        // The upper limit leaves the centre its minimum height below the top panel.
        final double maxY = getHeight() - _center.getMinHeight();

        if (mouseY < minY)
            mouseY = minY + 1;
        if (mouseY > maxY)
            mouseY = maxY - 1;
        final double newPrefHeight = mouseY;

        _top.setPrefHeight(newPrefHeight);

        requestLayout();
    }

    /**
     * Despite its name, gives the smallest x the right splitter may reach: the centre's minimum
     * width plus the left panel's width when that panel is fully open.
     */
    private double getMaxAvailaibleWidthForRightPane()
    {
        double max = _center.minWidth(-1);

        if (isLeftPaneFullyOpened())
            max += _left.getWidth();

        return max;
    }

    /**
     * Gives the largest x for the left splitter: the pane width minus the centre's minimum width
     * and minus the right panel's width when that panel is fully open.
     */
    private double getMaxAvailaibleWidthForLeftPane()
    {
        double max = getWidth() - _center.minWidth(-1);

        if (isRightPaneFullyOpened())
            max -= _right.getWidth();

        return max;
    }

    private void firePaneEvent(Region pane, boolean open)
    {
        if (_paneListener != null)
            _paneListener.onPaneToggled(new PaneToggledEvent(this, pane, open));
    }

    /**
     * Slides the left panel to translateX 0 when opening or to minus its width when closing. It
     * hides the panel only after the slide has ended, so the closing motion stays visible.
     */
    private void toggleLeftPane(boolean open)
    {
        // A transition that is still running is stopped; the new one starts from the node's
        // current translateX, so a reversed toggle continues from the point where the panel is.
        if (_leftPaneToggleTransition != null)
        {
            // Si on bascule trop rapidement, la dernière transition est encore en cours, il faut la stopper d'abord
            _leftPaneToggleTransition.stop();
            _leftPaneToggleTransition = null;
        }

        // The panel is made visible before the slide so that it is drawn while it moves in.
        if (open)
        {
            _left.setVisible(true);
            requestLayout();
        }

        final double xTarget = open ? 0 : _left.getWidth() * -1;

        _leftPaneToggleTransition = new TranslateTransition(TRANSITION_DURATION, _left);
        _leftPaneToggleTransition.setInterpolator(Interpolator.EASE_BOTH);
        _leftPaneToggleTransition.setToX(xTarget);
        // Clearing the field is what makes isLeftPaneFullyOpened true, so the layout requested
        // next narrows the centre to make room for the opened panel.
        _leftPaneToggleTransition.setOnFinished(event ->
        {
            _leftPaneToggleTransition = null;
            if (!open)
                _left.setVisible(false);

            requestLayout();

            if (_paneListener != null)
                _paneListener.onPaneToggled(new PaneToggledEvent(this, _left, open));
        });
        _leftPaneToggleTransition.play();
    }

    /**
     * Works like the left toggle, but it slides toward plus the panel's width and keeps node
     * caching on for the length of the animation.
     */
    private void toggleRightPane(boolean open)
    {
        if (_rightPaneToggleTransition != null)
        {
            // Si on bascule trop rapidement, la dernière transition est encore en cours, il faut la stopper d'abord
            _rightPaneToggleTransition.stop();
            _rightPaneToggleTransition = null;
        }

        if (open)
            _right.setVisible(true);

        // Passe en mode cache afin d'améliorer les perfs pendant l'animation
        _right.setCache(true);
        _right.setCacheHint(CacheHint.SPEED);

        // The target is read from the current width; a panel never laid out has width 0 and would
        // not move.
        final double xTarget = open ? 0 : _right.getWidth();

        _rightPaneToggleTransition = new TranslateTransition(TRANSITION_DURATION, _right);
        _rightPaneToggleTransition.setInterpolator(Interpolator.EASE_BOTH);
        _rightPaneToggleTransition.setToX(xTarget);
        _rightPaneToggleTransition.setOnFinished(event ->
        {
            _rightPaneToggleTransition = null;

            if (!open)
                _right.setVisible(false);

            // Caching is switched back off once the motion ends, so later content changes render
            // normally.
            _right.setCache(false);
            _right.setCacheHint(CacheHint.DEFAULT);

            requestLayout();

            firePaneEvent(_right, open);
        });
        _rightPaneToggleTransition.play();

        requestLayout();
    }

    /**
     * Does nothing when no top region was given. Otherwise it slides the top panel vertically to 0
     * or to minus its height.
     */
    private void toggleTopPane(Boolean open)
    {
        if (_top == null)
            return;

        if (_topPaneToggleTransition != null)
        {
            // Si on bascule trop rapidement, la dernière transition est encore en cours, il faut la stopper d'abord
            _topPaneToggleTransition.stop();
            _topPaneToggleTransition = null;
        }

        if (open)
            _top.setVisible(true);

        // The previous binding is removed before the translation is reset, because a bound
        // property cannot be set directly.
        _top.translateXProperty().unbind();
        _top.setTranslateX(0);
        // While the top panel slides, its x offset follows the left panel's right edge, the left
        // panel's translateX plus its width, so it moves along with a left panel that is animating
        // at the same time.
        _top.translateXProperty().bind(_left.translateXProperty().add(_left.widthProperty()));

        final double yTarget = open ? 0 : _top.getHeight() * -1;

        _topPaneToggleTransition = new TranslateTransition(TRANSITION_DURATION, _top);
        _topPaneToggleTransition.setInterpolator(Interpolator.EASE_BOTH);
        _topPaneToggleTransition.setToY(yTarget);
        // Once the slide ends, the binding is dropped and translateX returns to 0; the layout
        // requested next then places the panel at the centre's x.
        _topPaneToggleTransition.setOnFinished(event ->
        {
            _topPaneToggleTransition = null;

            _top.translateXProperty().unbind();
            _top.setTranslateX(0);


            if (!open)
                _top.setVisible(false);


            requestLayout();

            firePaneEvent(_top, open);
        });
        _topPaneToggleTransition.play();

        requestLayout();
    }

    /**
     * A transparent bar 10 pixels high, bound to the bottom edge and the width of its region, that
     * shows a vertical-resize cursor.
     */
    private static class HorizontalInvisibleSplitter extends Rectangle
    {
        private final Region _resizedNode; // Node à redimensionner

        public HorizontalInvisibleSplitter(Region nodeToResize)
        {
            super();

            _resizedNode = nodeToResize;

            setManaged(false);
            setFill(Color.TRANSPARENT);
            setWidth(1);
            setHeight(10);
            setCursor(Cursor.V_RESIZE);

            layoutXProperty().bind(_resizedNode.layoutXProperty());
            // Binding layoutY to the region's height puts the bar just under the region, on the
            // assumption that the region starts at y=0.
            layoutYProperty().bind(_resizedNode.heightProperty());

            widthProperty().bind(_resizedNode.widthProperty());
        }
    }

    /**
     * A transparent bar 10 pixels wide, placed at its region's right edge and as tall as that
     * region, with a horizontal-resize cursor.
     */
    private static class VerticalInvisibleSplitter extends Rectangle
    {
        private final Region _resizedNode; // Node à redimensionner

        public VerticalInvisibleSplitter(Region nodeToResize)
        {
            super();

            _resizedNode = nodeToResize;

            setManaged(false);
            setFill(Color.TRANSPARENT);
            setWidth(10);
            setHeight(1);
            setCursor(Cursor.H_RESIZE);

            // This uses layoutX and not translateX, so while a panel slides the bar stays where
            // the settled layout put it.
            layoutXProperty().bind(_resizedNode.layoutXProperty().add(_resizedNode.widthProperty()));

            heightProperty().bind(_resizedNode.heightProperty());
        }
    }

    /**
     * Called after a pane's toggle animation finishes, with the final open state.
     */
    @FunctionalInterface
    public interface IPaneListener
    {
        void onPaneToggled(PaneToggledEvent event);
    }

    /**
     * Carries the dock pane, the region that was toggled and whether that region ended open.
     */
    public static class PaneToggledEvent
    {
        public final DockPane _source;
        public final Region _pane;
        public final boolean _opened;

        public PaneToggledEvent(DockPane source, Region pane, boolean opened)
        {
            _source = source;
            _pane = pane;
            _opened = opened;
        }
    }
}
