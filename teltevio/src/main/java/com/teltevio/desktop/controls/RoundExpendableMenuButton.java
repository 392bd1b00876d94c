package com.teltevio.desktop.controls;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.DoubleBinding;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * A round button that grows into a panel behind its context menu. The sides given choose which way
 * it grows and where the menu opens.
 */
public class RoundExpendableMenuButton extends StackPane {

	private final Button _button;
	private final Node _icon;
	
	private static final double BUTTON_SIZE = 32.0;
	
	protected final ContextMenu _contextMenu;
	private boolean _isExpanded = false;

	private static final PseudoClass EXPANDED_PSEUDO_CLASS = PseudoClass.getPseudoClass("expanded");
	
	private final Side _horizontalExpansion, _verticalExpansion;
	
	public RoundExpendableMenuButton(final Node icon, final Side horizontalExpansion, final Side verticalExpansion) {
		
		super();
		getStyleClass().add("roundbutton");
		
		_button = new Button();
		_icon = icon;
		_horizontalExpansion = horizontalExpansion;
		_verticalExpansion = verticalExpansion;
		
		// Will let the click pass through the icon
		_icon.setMouseTransparent(true);
		
		// Add button and icon on top of it
		getChildren().addAll(_button, icon);

		_button.setMinSize(BUTTON_SIZE, BUTTON_SIZE);
		
		// Figure out the w and h for the X and Y translation
		DoubleBinding xBinding=_button.widthProperty().divide(2).subtract(BUTTON_SIZE / 2);
		DoubleBinding yBinding=_button.heightProperty().divide(2).subtract(BUTTON_SIZE / 2);
		
		// Per given config
		if (_horizontalExpansion == Side.LEFT)
		{
			// Negated, so the button grows leftwards instead of rightwards.
			xBinding = xBinding.multiply(-1);
		}
		
		if (_verticalExpansion == Side.TOP)
		{
			yBinding = yBinding.multiply(-1);
		}

		_button.translateXProperty().bind(xBinding);
		_button.translateYProperty().bind(yBinding);
		
		_contextMenu = new ContextMenu();
        _contextMenu.getStyleClass().add("round-context-menu");
        _contextMenu.setAutoHide(true);
        // The click that auto-hides the menu is not consumed, so it also reaches the nodes
        // underneath.
        _contextMenu.setConsumeAutoHidingEvents(false);

        // The expanded look is set on showing but cleared only after the collapse animation ends.
        _contextMenu.setOnShowing( e -> {
        	_button.pseudoClassStateChanged(EXPANDED_PSEUDO_CLASS, true);
        });
        // Any hide, whether auto-hide or an item choice, collapses the button.
        _contextMenu.setOnHidden( e ->{
        	collapseButton();
        });
        
        _button.setOnAction(e -> { if (_isExpanded) collapseButton(); else expandButton(); });
	}
	
	public ObservableList<MenuItem> getMenuItems()
	{
		return _contextMenu.getItems();
	}

	/**
	 * Does nothing when the menu is not showing. The y offset is -(32 - 20) = -12 px. To the left,
	 * x is shifted back by the padded menu width less 16 px.
	 */
	private void positionContextMenuOverRoundButton()
	{
		if(!_contextMenu.isShowing())
			return;
		
		boolean toLeft = _horizontalExpansion == Side.LEFT;
		Dimension2D menuSize = getContextMenuSize();
		
		Point2D buttonScreenLoc;
        if (toLeft)
        {
        	// Totally on the left
        	double xOffset = -(menuSize.getWidth() - BUTTON_SIZE / 2);
        	buttonScreenLoc = localToScreen(xOffset, -(BUTTON_SIZE - 20));
        }
        else 
        {
        	// Totally on the right
        	buttonScreenLoc = localToScreen(BUTTON_SIZE / 2, -(BUTTON_SIZE - 20));
        }
        
        _contextMenu.setX(buttonScreenLoc.getX());
        _contextMenu.setY(buttonScreenLoc.getY());
	}
	
	private Dimension2D getContextMenuSize()
	{
		// Adds 12 px to each dimension; all positioning and target sizes use this padded size.
		return new Dimension2D(_contextMenu.getWidth() + 12, _contextMenu.getHeight() + 12);
	}
	
	private void expandButton()
	{
		if (_isExpanded)
			return;

		_isExpanded = true;
        
        // Order of the process to show the context menu:
        // 1. hide the menu with zero opacity
        // 2. "open" the menu (i.e. actually show it) and position it
        // 3. apply a custom clip to window to show only the portion we want
        // 4. animate minWidth, minHeight, opacity and clip
		_contextMenu.getScene().getRoot().setOpacity(0);

		// Shown at (0, 0) first so the menu gets a real width and height to position and animate
		// against.
		_contextMenu.show(this, 0, 0);
		
		new Thread(() ->	{
		
		_contextMenu.getScene().getRoot().toFront();
        
		// Runs later on the FX thread, after show has returned, so the menu has a measured size.
		Platform.runLater(() -> {

			final boolean toLeft = _horizontalExpansion == Side.LEFT;
			
			Dimension2D menuSize = getContextMenuSize();
			
			final double menuWidth = menuSize.getWidth(), menuHeight = menuSize.getHeight();
			
			// Position the menu over the button
			positionContextMenuOverRoundButton();
	        		
			// Use a clip to only display it gradually so we keep the button in sight and visible
			Rectangle clipRect = new Rectangle(0, 0, 0, 0);
			_contextMenu.getScene().getRoot().setClip(clipRect);
			
			// For example, a padded menu width of 200 gives 212 to the left and 232 to the right.
			final double targetWidth = menuWidth + (toLeft ? 12 : BUTTON_SIZE);
			
			KeyValue kvX = new KeyValue(_button.minWidthProperty(), targetWidth, Interpolator.EASE_BOTH);
			KeyValue kvY = new KeyValue(_button.minHeightProperty(), menuHeight, Interpolator.EASE_BOTH);
			KeyValue kvOpacityMenu = new KeyValue(_contextMenu.getScene().getRoot().opacityProperty(), 1, Interpolator.EASE_BOTH);

			// animate clip rect to match the menu size
			KeyValue kvClipRectH = new KeyValue(clipRect.heightProperty(), menuHeight, Interpolator.EASE_BOTH);

			KeyValue kvClipRectW;
			
			if(toLeft)
			{
				// Start the clip from the right and move it leftwards
				clipRect.setX(menuWidth );
				// The clip starts at x = menuWidth, so nothing is visible. Sliding x to 0 reveals
				// the menu from its right edge.
				clipRect.setWidth(menuWidth);
				kvClipRectW = new KeyValue(clipRect.xProperty(), 0, Interpolator.EASE_BOTH);
			}
			else {
				kvClipRectW = new KeyValue(clipRect.widthProperty(), menuWidth, Interpolator.EASE_BOTH);
			}
			
			Timeline timeline = createExpansionTimeline(kvX, kvY, kvOpacityMenu, kvClipRectW, kvClipRectH);

			timeline.play();
			});
		}).start();
	}
	
	private void collapseButton()
	{
		if (!_isExpanded)
			return;

        _isExpanded = false;

        _contextMenu.hide();

		// Only the button size is animated back; expandButton resets opacity and the clip on the
		// next opening.
		KeyValue kvX = new KeyValue(_button.minWidthProperty(), BUTTON_SIZE, Interpolator.EASE_BOTH);
		KeyValue kvY = new KeyValue(_button.minHeightProperty(), BUTTON_SIZE, Interpolator.EASE_BOTH);
		 
		Timeline timeline = createExpansionTimeline(kvX, kvY);
		timeline.setOnFinished(e -> { _button.pseudoClassStateChanged(EXPANDED_PSEUDO_CLASS, false); });
		timeline.play();
        
	}
	
	private Timeline createExpansionTimeline(KeyValue ... keyValues)
	{
        Timeline timeline = new Timeline();
        timeline.setCycleCount(1);
        timeline.setAutoReverse(false);

        // A single 100 ms frame interpolating from current values, so a collapse during an
        // expansion starts from the size reached so far.
        final KeyFrame kf = new KeyFrame(Duration.millis(100), keyValues);

        timeline.getKeyFrames().add(kf);
        
        return timeline;
	}
}
