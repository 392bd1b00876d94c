/*
 * Shows one Image in an unmanaged ImageView that the pane places itself, centered in its full
 * width and height, with anything outside the pane clipped away. Setting an image requests a
 * layout pass. Each pass restores full opacity once the image reports that it has finished
 * loading.
 */
package com.teltevio.desktop.controls;

import javafx.beans.value.ObservableValue;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;

/**
 * A Pane that fills its space with an Image.
 */

public class CDRResizableImagePane extends Region
{
	private ImageView _imageView;
	
	public CDRResizableImagePane()
	{
		_imageView = new ImageView();
		_imageView.setSmooth(true);
		// Unmanaged, so the view does not drive the pane's own sizing and only layoutChildren
		// places it.
		_imageView.setManaged(false);
		_imageView.setPreserveRatio(false);
		getChildren().add(_imageView);
		
		// Clip the content to the Pane's bounds.
		Rectangle clip = new Rectangle();
		clip.widthProperty().bind((ObservableValue) widthProperty());
		clip.heightProperty().bind((ObservableValue) heightProperty());
		setClip(clip);
	}
	
	@Override
	protected void layoutChildren() 
	{
		// Show the image fully once it is completely loaded.
		if (_imageView.getImage() != null && _imageView.getImage().getProgress() >= 1.0)
		{
			_imageView.setOpacity(1);
		}
		
	    double w = getWidth();
	    double h = getHeight();
	    
	    layoutInArea(_imageView, 0, 0, w, h, 0, HPos.CENTER, VPos.CENTER );

	    super.layoutChildren();
	}

	public Image getImage() 
	{
		return _imageView.getImage();
	}

	public void setImage(Image image) 
	{
		_imageView.setImage(image);
		requestLayout();
	}
}
