package com.teltevio.clientcore.rcpbrowser;

import com.teltevio.commons.items.RecipePicture;

/**
 * The picture files of the open collection: pictures in its pictures dir, thumbnails in its
 * thumbnails dir, both named after the picture's entity id.
 */
public interface IPictureManager {

	/**
	 * Copies the file the new picture points to (its local file is a full path) into the
	 * collection, makes its thumbnail, and sets its local file to the name in the collection.
	 */
	void importPicture(RecipePicture picture) throws Exception;

	void deletePictureFiles(RecipePicture picture);
}
