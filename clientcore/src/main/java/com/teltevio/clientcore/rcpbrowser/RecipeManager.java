/*
 * Loads, saves, deletes and moves the recipes of the open collection, and keeps three things in
 * step with the database: the search index, an in-memory id-to-RecipeForList lookup, and the app
 * bus. The bus gets RecipeSavedEvent or RecipeDeletedEvent after each change. Database work runs
 * inside MyBatis.inSession, and indexing, lookup updates and events follow once that session block
 * has returned. Saving first turns step picture files into embedded pictures and imports new
 * picture files, then writes the recipe row and its picture rows. Only loadRecipeForListLookup,
 * saves and moves put entries in the lookup, so getRecipeForList finds nothing before one of them
 * has run.
 */
package com.teltevio.clientcore.rcpbrowser;

import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.IErrorHandler;
import com.teltevio.clientcore.data.IRecipeDAO;
import com.teltevio.clientcore.data.IRecipePicturesDAO;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.clientcore.indexer.IRecipeIndexer;
import com.teltevio.commons.items.InstructionsList;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.RecipePictureList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RecipeManager implements IRecipeManager {

	/** Posted on the app bus once a recipe is saved. */
	public static class RecipeSavedEvent {
		public final Recipe _recipe;

		public RecipeSavedEvent(Recipe recipe) {
			_recipe = recipe;
		}
	}

	/** Posted on the app bus once a recipe is deleted. */
	public static class RecipeDeletedEvent {
		public final int _recipeId;

		public RecipeDeletedEvent(int recipeId) {
			_recipeId = recipeId;
		}
	}

	private final IRecipeDAO _recipeDAO;
	private final IRecipePicturesDAO _picturesDAO;
	private final IPictureManager _pictureManager;
	private final IRecipeIndexer _indexer;
	private final IFolderManager _folderManager;
	private final ITagManager _tagManager;
	private final IAppEventBus _appEventBus;
	private final IErrorHandler _errorHandler;
	/**
	 * Keyed by recipe id. A save or a move replaces an entry with a fresh database row, a delete
	 * removes it, and loadRecipeForListLookup rebuilds it whole.
	 */
	private final Map<Integer, RecipeForList> _recipeForListLookup = new ConcurrentHashMap<>();

	public RecipeManager(IRecipeDAO recipeDAO, IRecipePicturesDAO picturesDAO, IPictureManager pictureManager, IRecipeIndexer indexer,
			IFolderManager folderManager, ITagManager tagManager, IAppEventBus appEventBus, IErrorHandler errorHandler) {
		_recipeDAO = recipeDAO;
		_picturesDAO = picturesDAO;
		_pictureManager = pictureManager;
		_indexer = indexer;
		_folderManager = folderManager;
		_tagManager = tagManager;
		_appEventBus = appEventBus;
		_errorHandler = errorHandler;
	}

	@Override
	public Recipe loadRecipe(int id) throws Exception {
		return MyBatis.inSession(() -> withPictures(_recipeDAO.loadRecipe(id)));
	}

	@Override
	public Recipe loadRecipe(UUID entityId) throws Exception {
		return MyBatis.inSession(() -> withPictures(_recipeDAO.loadRecipe(entityId)));
	}

	/**
	 * Splits the recipe's stored pictures by isEmbedded into two new lists, each keeping the DAO's
	 * order. A null recipe (an unknown id) passes through unchanged, so loadRecipe returns null.
	 */
	private Recipe withPictures(Recipe recipe) {
		if (recipe != null) {
			List<RecipePicture> mainPictures = new ArrayList<>();
			List<RecipePicture> embeddedPictures = new ArrayList<>();
			for (RecipePicture picture : _picturesDAO.getRecipePictures(recipe.getId())) {
				(picture.isEmbedded() ? embeddedPictures : mainPictures).add(picture);
			}
			recipe.setMainPictures(new RecipePictureList(mainPictures));
			recipe.setEmbeddedPictures(new RecipePictureList(embeddedPictures));
		}
		return recipe;
	}

	@Override
	public List<RecipeForList> getRecipeList() throws Exception {
		return getRecipeList(false);
	}

	@Override
	public List<RecipeForList> getRecipeList(boolean sortByTitle) throws Exception {
		return MyBatis.inSession(() -> _recipeDAO.getRecipeList(sortByTitle));
	}

	@Override
	public RecipeForList getRecipeForList(int id) {
		return _recipeForListLookup.get(id);
	}

	@Override
	public void loadRecipeForListLookup() throws Exception {
		// The list is read before the lookup is cleared, so a failing query throws with the old
		// lookup still in place.
		List<RecipeForList> recipes = getRecipeList(false);
		_recipeForListLookup.clear();
		for (RecipeForList recipe : recipes) {
			_recipeForListLookup.put(recipe.getId(), recipe);
		}
	}

	@Override
	public void clearRecipeForListLookup() {
		_recipeForListLookup.clear();
	}

	@Override
	public void saveRecipe(Recipe recipe, boolean fromSync) throws Exception {
		// Decided from the id as passed in, before anything is written; the indexer's last
		// argument uses it to tell an update from a first insertion.
		boolean isNew = recipe.getId() == -1;
		MyBatis.inSession(() -> {
			// Step pictures go first so that files newly attached to steps are already in the
			// embedded list when new pictures are imported on the next lines.
			updateStepPictures(recipe);
			importNewPictures(recipe.getMainPictures());
			importNewPictures(recipe.getEmbeddedPictures());
			// The main picture's entity id is stored on the recipe row as a string; a recipe with
			// no main picture stores null.
			RecipePicture mainPicture = recipe.getMainPictures().getMainPic();
			recipe.setIdMainPicture(mainPicture == null ? null : mainPicture.getEntityId().toString());
			// A save from sync leaves the recipe unmarked; any other save marks it as changed
			// locally.
			recipe.setHasLocalChange(!fromSync);
			if (isNew) {
				_recipeDAO.insertRecipe(recipe);
			} else {
				_recipeDAO.updateRecipe(recipe);
			}
			// Picture rows are written after the recipe row, and each picture takes recipe.getId()
			// as it reads at this point.
			savePictures(recipe, recipe.getMainPictures(), false);
			savePictures(recipe, recipe.getEmbeddedPictures(), true);
			return null;
		});
		// Runs outside the session with the current folder and tag models; the tag model is null
		// if the tags were never loaded.
		_indexer.addRecipe(recipe, _folderManager.getImmutableFoldersModel(), _tagManager.getImmutableTagsModel(), !isNew);
		// The lookup entry is read back from the database in its own session rather than built
		// from the recipe object.
		_recipeForListLookup.put(recipe.getId(), MyBatis.inSession(() -> _recipeDAO.getRecipeForList(recipe.getId())));
		_appEventBus.post(new RecipeSavedEvent(recipe));
	}

	/**
	 * A new picture file on a step becomes one of the recipe's embedded pictures, and an embedded
	 * picture that no step shows any more is removed.
	 */
	private void updateStepPictures(Recipe recipe) {
		RecipePictureList embedded = recipe.getEmbeddedPictures();
		InstructionsList instructions = recipe.getRecipeContent().getInstructionsList();
		for (RecipeParagraph step : instructions.getAllAsFlatList()) {
			// A step holding a local file path gets that file added as an embedded picture. The
			// step then takes the entity id of the list's last entry, and its path is cleared so a
			// second save does not add the file again.
			if (step.getImgLocalFilePath() != null) {
				embedded.addFile(step.getImgLocalFilePath());
				step.setIdPic(embedded.getFileAt(embedded.getPictures().size() - 1).getEntityId());
				step.setImgLocalFilePath(null);
			}
		}
		// Walks backwards so that removing an entry does not shift the ones still to be checked.
		// With A, B, C where only B is unused, index 2 stays, index 1 is removed, and A is still
		// at index 0.
		for (int ndx = embedded.getPictures().size() - 1; ndx >= 0; ndx--) {
			if (!instructions.containPicture(embedded.getFileAt(ndx).getEntityId())) {
				embedded.removeFile(ndx);
			}
		}
	}

	private void importNewPictures(RecipePictureList pictures) throws Exception {
		for (RecipePicture picture : pictures.getNewPictures()) {
			// Remote pictures are skipped, so the picture manager imports local files only.
			if (!picture.isRemotePicture()) {
				_pictureManager.importPicture(picture);
			}
		}
	}

	private void savePictures(Recipe recipe, RecipePictureList pictures, boolean embedded) {
		List<RecipePicture> list = pictures.getPictures();
		for (int ndx = 0; ndx < list.size(); ndx++) {
			RecipePicture picture = list.get(ndx);
			picture.setIdRecipe(recipe.getId());
			picture.setEmbedded(embedded);
			// The position in the list becomes the stored index, so reordering the list renumbers
			// every picture on the next save.
			picture.setPicNdx(ndx);
			if (picture.getId() == -1) {
				_picturesDAO.insertPicture(picture);
			} else {
				_picturesDAO.updatePicture(picture);
			}
		}
		// Pictures removed from the list lose both their row and their files. The removal list is
		// then emptied so that a later save does not delete them again.
		for (RecipePicture picture : pictures.getRemovedPictures()) {
			_picturesDAO.deletePicture(picture.getId());
			_pictureManager.deletePictureFiles(picture);
		}
		pictures.getRemovedPictures().clear();
	}

	@Override
	public void deleteRecipe(Recipe recipe, boolean deletePictureFiles) throws Exception {
		// Collected before the session and including pictures removed but not yet saved, since
		// their rows may still exist.
		List<RecipePicture> pictures = new ArrayList<>(recipe.getMainPictures().getPictures());
		pictures.addAll(recipe.getEmbeddedPictures().getPictures());
		pictures.addAll(recipe.getMainPictures().getRemovedPictures());
		pictures.addAll(recipe.getEmbeddedPictures().getRemovedPictures());
		MyBatis.inSession(() -> {
			for (RecipePicture picture : pictures) {
				// An id of -1 means the picture was never stored, so there is no row to delete.
				if (picture.getId() != -1) {
					_picturesDAO.deletePicture(picture.getId());
				}
			}
			_recipeDAO.deleteRecipe(recipe.getId());
			return null;
		});
		if (deletePictureFiles) {
			for (RecipePicture picture : pictures) {
				// Files are deleted only after the database rows are gone, and remote pictures
				// have no local files to delete.
				if (picture.getId() != -1 && !picture.isRemotePicture()) {
					_pictureManager.deletePictureFiles(picture);
				}
			}
		}
		_indexer.deleteRecipe(recipe.getId());
		_recipeForListLookup.remove(recipe.getId());
		_appEventBus.post(new RecipeDeletedEvent(recipe.getId()));
	}

	@Override
	public void moveRecipesIntoFolder(Collection<Integer> recipeIds, int folderId) {
		// Failures go to the error handler instead of being thrown. The rows moved by the session
		// stay moved even if reloading or indexing a recipe afterwards fails.
		try {
			MyBatis.inSession(() -> {
				_recipeDAO.moveRecipesIntoFolder(recipeIds, folderId);
				return null;
			});
			for (Integer recipeId : recipeIds) {
				// Each recipe is reloaded after the move so that the index, the lookup and the
				// event all see the stored row in its new folder.
				Recipe recipe = loadRecipe(recipeId);
				_indexer.addRecipe(recipe, _folderManager.getImmutableFoldersModel(), _tagManager.getImmutableTagsModel(), true);
				_recipeForListLookup.put(recipeId, MyBatis.inSession(() -> _recipeDAO.getRecipeForList(recipeId)));
				_appEventBus.post(new RecipeSavedEvent(recipe));
			}
		} catch (Exception e) {
			_errorHandler.showGenericErrorMessage(e);
		}
	}
}
