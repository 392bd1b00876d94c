package com.teltevio.clientcore.data;

import com.teltevio.commons.items.RecipePicture;

import java.util.List;

/**
 * RECIPE_PICTURES table. Calls run in the session bound to the calling thread.
 */
public interface IRecipePicturesDAO {

	/** The recipe's pictures in their order (main pictures then embedded ones). */
	List<RecipePicture> getRecipePictures(int recipeId);

	/** Inserts the picture and sets its new id. */
	void insertPicture(RecipePicture picture);

	void updatePicture(RecipePicture picture);

	void deletePicture(int id);
}
