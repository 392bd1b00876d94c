/*
 * Supplies an image grid with items by index, their count, scaled images, natural image sizes, a
 * cell region per item and the reverse lookup from item to index.
 */
package com.teltevio.desktop.controls.imagesgrid;

import javafx.geometry.Dimension2D;
import javafx.scene.image.Image;
import javafx.scene.layout.Region;

public interface IImagesGridModel<T>
{
    T getItemAt(int index);

    int getNbrItems();
    Image getImage(T item, double width, double height);
    Dimension2D getImageSize(T imgData);
    Region createCellTemplate(T imgData);
    int getItemIndex(T item);
}
