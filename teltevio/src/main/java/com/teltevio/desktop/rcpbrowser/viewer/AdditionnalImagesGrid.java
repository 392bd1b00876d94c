/*
 * Shows a recipe's pictures after the first one, stacked in this box. setImageList clears any
 * earlier views and hides the box when there are fewer than two pictures. Otherwise it adds one
 * image view per extra picture, asks the image loader service to load each one from the current
 * collection's pictures directory, and shows the box.
 */
package com.teltevio.desktop.rcpbrowser.viewer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.RecipePictureList;
import com.teltevio.desktop.rcpbrowser.ImageLoaderService;
import com.teltevio.desktop.utils.UIUtils;

import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * Displays the recipe's additional images, stacked vertically, skipping the main image.
 *
 */
public class AdditionnalImagesGrid extends VBox {


    public AdditionnalImagesGrid() {
        setAlignment(Pos.TOP_CENTER);
        setSpacing(24d);
        this.setMaxWidth(UIUtils.SP(700));
    }

    public void setImageList(RecipePictureList pictureList) {

        // Remove pictures from a previous set.
        if (this.getChildren().size() > 0) {
            this.getChildren().clear();
        }

        // Nothing to show beyond the main image.
        if (pictureList == null || pictureList.getPictures().size() <= 1) {
            this.setVisible(false);
            return;
        }

        String imgDir = AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir();

        // Starting at index 1 skips the first picture, so a list of 3 pictures gives 2 image
        // views.
        for (int ndx = 1; ndx < pictureList.getPictures().size(); ndx ++) {

            RecipePicture pic = pictureList.getFileAt(ndx);

            ImageView imgView = new ImageView();
            // The fit width is set once from the box's width at call time, and the preserved ratio
            // gives the height.
            imgView.setFitWidth(getWidth() - 48d);
            imgView.setPreserveRatio(true);
            this.getChildren().add(imgView);

            // The empty view is added before the request so the loader can fill it from a file URL
            // built from the pictures directory and the picture's local file name.
            String localFile = "file:" + imgDir + pic.getLocalFile();
            ImageLoaderService.ImageLoadRequest imgRequest = new ImageLoaderService.ImageLoadRequest(localFile, imgView);
            ImageLoaderService.addLoadImageRequest(imgRequest);
        }

        setVisible(true);
    }

}
