package com.teltevio.desktop.controls;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;

public class CDRScrollPane extends ScrollPane
{
	private double _currentScrollVertical = 0.0;
	private double _currentScrollHorizontal = 0.0;

	public CDRScrollPane()
	{
		super();
		init();
		
	}
	
	private void init()
	{
		// Both pixel offsets are recomputed when either scroll value changes, and when the skin
		// lays out new viewport bounds (the viewport or the content resized).
		ChangeListener<Object> offsetsListener = (observable, oldValue, newValue) -> {
			
			double hmin = getHmin();
			double hmax = getHmax();
			double hvalue = getHvalue();
			
			double contentWidth = getContent().getLayoutBounds().getWidth();
			double viewportWidth = getViewportBounds().getWidth();
			
			_currentScrollHorizontal = Math.max( 0, contentWidth - viewportWidth ) * ( hvalue - hmin ) / ( hmax - hmin );
			
			double vmin = getVmin();
			double vmax = getVmax();
			double vvalue = getVvalue();
			
			double contentHeight = getContent().getLayoutBounds().getHeight();
			double viewportHeight = getViewportBounds().getHeight();
			
			// With the default 0..1 range, content 1000, viewport 400 and vvalue 0.5, this gives
			// 600 * 0.5 = 300 px.
			_currentScrollVertical = Math.max( 0, contentHeight - viewportHeight ) * ( vvalue - vmin ) / ( vmax - vmin );
		};
		vvalueProperty().addListener(offsetsListener);
		hvalueProperty().addListener(offsetsListener);
		viewportBoundsProperty().addListener(offsetsListener);
	}
	
	/**
	 * @return The scroll position from the top of the content, in pixels.
	 */
	public double getCurrentScrollVertical()
	{
		return _currentScrollVertical;
	}
	
	/**
	 * @return The scroll position from the left of the content, in pixels.
	 */
	public double getCurrentScrollHorizontal()
	{
		return _currentScrollHorizontal;
	}
	
	/**
	 * @return The ScrollBar component.
	 */
	public ScrollBar getVerticalScrollBar()
	{
		// Found by CSS lookup, so this is null until the skin has created the bar.
		return (ScrollBar)lookup(".scroll-bar:vertical");
	}

	public void setVerticalScrollBarVisible( boolean visible )
	{
		ScrollBar scrollbar = getVerticalScrollBar();
		if ( scrollbar != null )
		{
			// Only opacity changes; the bar keeps its layout space and stays clickable.
			scrollbar.setOpacity( visible ? 1 : 0  );
		}
	}

	/**
	 * Scrolls the content at the given position.
	 * 
	 * @param y The y position expressed in pixels. 
	 */
	public void setVValueInPixels( double y )
	{
		double contentHeight = getContent().getLayoutBounds().getHeight();
		double viewportHeight = getViewportBounds().getHeight();
		double h = Math.max( 0, contentHeight - viewportHeight );
		
		// Assumes the default 0..1 range: y = 300 with content 1000 and viewport 400 gives 300 /
		// 600 = 0.5.
		setVvalue( y / h );
	}
	
	public void lockActualScrollBarVisibility()
	{
		boolean lockVisible = getVerticalScrollBar().isVisible();
		// Pins the bar's current visibility so content changes do not show or hide it.
		setVbarPolicy( lockVisible? ScrollBarPolicy.ALWAYS : ScrollBarPolicy.NEVER );
	}
	
	public void unlockScrollBarVisibility()
	{
		setVbarPolicy( ScrollBarPolicy.AS_NEEDED );
	}
	
	/**
	 * @param y
	 * @return Whether the given y position on the Node is visible.
	 */
	public boolean isInVisibleViewport( double y )
	{
		double bottomY = _currentScrollVertical + getViewportBounds().getHeight();
		// Uses the cached offset, so it reflects the last vertical scroll.
		return y >= _currentScrollVertical && y <= bottomY;
		
	}
	
	/**
	 * Ensures the Node is visible. If it is not visible, scroll.
	 * 
	 * @param bounds In this scrollPane's coordinate system.
	 */
	public void ensureVisible( Bounds bounds )
	{
		if ( bounds.getMinY() < _currentScrollVertical )
		{
			// Above the viewport: align the top of the bounds with the top edge.
			setVValueInPixels( bounds.getMinY());
		}
		else
		{
			double viewportHeight = getViewportBounds().getHeight();
			double bottomY = _currentScrollVertical + viewportHeight;
			
			if ( bounds.getMaxY() > bottomY )
			{
				// Below the viewport: align the bottom of the bounds with the bottom edge.
				setVValueInPixels( bounds.getMaxY() - viewportHeight );
			}
		}
	}
}
