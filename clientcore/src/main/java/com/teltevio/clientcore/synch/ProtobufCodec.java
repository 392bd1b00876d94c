package com.teltevio.clientcore.synch;

import com.teltevio.commons.encoding.v2.PBEntitiesDecoder;
import com.teltevio.commons.encoding.v2.PBMessagesV2;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.synch.SyncedRecipePicture;
import com.teltevio.commons.items.syncv2.DownloadedRecipeBodyWithPics;

/**
 * Turns protobuf messages of the server into entities.
 */
public class ProtobufCodec {

	/**
	 * A friend's recipe with its cook, as a new recipe of this collection (no local id, an entity
	 * id of its own), so that it can be copied; its pictures keep their ids and are remote (served
	 * under the friends' images location).
	 */
	public static Recipe decodeFriendRecipe(PBMessagesV2.FriendRecipePB recipeData) throws Exception {
		// the recipe is read as the sync reads a downloaded recipe body
		byte[] body = PBMessagesV2.DownloadChangeSetResponse.newBuilder().setChangeSet(recipeData.getRecipe().toByteString()).build().toByteArray();
		DownloadedRecipeBodyWithPics decoded = PBEntitiesDecoder.decodeRecipe(body);
		Recipe recipe = decoded._recipe;
		recipe.setEntityId(java.util.UUID.randomUUID());
		recipe.setIdCook(recipeData.getIdCook());
		for (SyncedRecipePicture syncedPic : decoded._pics) {
			RecipePicture pic = new RecipePicture();
			pic.setEntityId(syncedPic.getEntityId());
			pic.setEmbedded(syncedPic.isEmbedded());
			pic.setPicNdx(syncedPic.getPicNdx());
			pic.setIsRemotePicture(true);
			if (pic.isEmbedded())
				recipe.getEmbeddedPictures().getPictures().add(pic);
			else
				recipe.getMainPictures().getPictures().add(pic);
		}
		if (!recipe.getMainPictures().isEmpty())
			recipe.setIdMainPicture(recipe.getMainPictures().getPictures().get(0).getEntityId().toString());
		return recipe;
	}
}
