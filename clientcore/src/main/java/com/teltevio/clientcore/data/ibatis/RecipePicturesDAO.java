/*
 * Maps each IRecipePicturesDAO call to one RecipePictures mapper statement in the calling thread's
 * session; getSession throws IllegalStateException when that thread has no session open.
 */
package com.teltevio.clientcore.data.ibatis;

import com.teltevio.clientcore.data.IRecipePicturesDAO;
import com.teltevio.commons.items.RecipePicture;

import java.util.List;

public class RecipePicturesDAO implements IRecipePicturesDAO {

	@Override
	public List<RecipePicture> getRecipePictures(int recipeId) {
		return MyBatis.getSession().selectList("RecipePictures.selectByRecipe", recipeId);
	}

	@Override
	public void insertPicture(RecipePicture picture) {
		MyBatis.getSession().insert("RecipePictures.insert", picture);
	}

	@Override
	public void updatePicture(RecipePicture picture) {
		MyBatis.getSession().update("RecipePictures.update", picture);
	}

	@Override
	public void deletePicture(int id) {
		MyBatis.getSession().delete("RecipePictures.delete", id);
	}
}
