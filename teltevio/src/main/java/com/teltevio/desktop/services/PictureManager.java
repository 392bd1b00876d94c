/*
 * Copies a picture file into the open collection and removes it again. importPicture writes a
 * full-size copy and a thumbnail under the same name into the collection's two dirs, then replaces
 * the picture's local file with that bare name, which deletePictureFiles resolves in both dirs.
 */
package com.teltevio.desktop.services;

import com.teltevio.clientcore.CollectionDirs;
import com.teltevio.clientcore.ICollectionManager;
import com.teltevio.clientcore.rcpbrowser.IPictureManager;
import com.teltevio.commons.items.RecipePicture;

import java.io.File;

import net.coobird.thumbnailator.Thumbnails;

/**
 * Recipe pictures of the open collection: each is stored as <entity id>.jpg in the pictures dir,
 * with a thumbnail of the same name in the thumbnails dir.
 */
public class PictureManager implements IPictureManager {

    private static final int THUMBNAIL_SIZE = 200;

    private final ICollectionManager _collectionManager;

    public PictureManager(ICollectionManager collectionManager) {
        _collectionManager = collectionManager;
    }

    @Override
    public void importPicture(RecipePicture picture) throws Exception {
        CollectionDirs dirs = _collectionManager.getCurrentCollectionDirs();
        File source = new File(picture.getLocalFile());
        String fileName = picture.getEntityId() + ".jpg";
        // A scale of 1.0 keeps the pixel size but re-encodes as JPEG, so a PNG source is also
        // stored as .jpg.
        Thumbnails.of(source).scale(1.0).outputFormat("jpg").toFile(new File(dirs.getRecipePicturesDir(), fileName));
        // The image is fitted within 200x200 with its aspect ratio kept: 800x600 becomes 200x150.
        Thumbnails.of(source).size(THUMBNAIL_SIZE, THUMBNAIL_SIZE).outputFormat("jpg").toFile(new File(dirs.getRecipeThumbsDir(), fileName));
        // The name is set only after both writes, so a failed write leaves the picture pointing at
        // its source.
        picture.setLocalFile(fileName);
    }

    @Override
    public void deletePictureFiles(RecipePicture picture) {
        CollectionDirs dirs = _collectionManager.getCurrentCollectionDirs();
        // Delete results are ignored, so a missing file raises no error.
        new File(dirs.getRecipePicturesDir(), picture.getLocalFile()).delete();
        new File(dirs.getRecipeThumbsDir(), picture.getLocalFile()).delete();
    }
}
