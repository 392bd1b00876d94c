/*
 * Builds the paths of a collection's pictures and thumbnails folders by adding a separator to the
 * collection folder when it lacks one, then the folder name and a final separator; the constructor
 * computes both once through the static helpers. On Unix, "/c/col" and "/c/col/" both give
 * "/c/col/pictures/".
 */
package com.teltevio.clientcore;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Folders inside a collection. Every folder path ends with a separator.
 */
public class CollectionDirs {

	static final String PICTURES_DIR = "pictures";
	static final String THUMBNAILS_DIR = "thumbnails";

	private final String _recipePicturesDir;
	private final String _recipeThumbsDir;

	public CollectionDirs(String collectionDir) {
		_recipePicturesDir = getRecipePicturesDir(collectionDir);
		_recipeThumbsDir = getRecipeThumbnailsDir(collectionDir);
	}

	public static String getRecipePicturesDir(String collectionDir) {
		return subDir(collectionDir, PICTURES_DIR);
	}

	public static String getRecipeThumbnailsDir(String collectionDir) {
		return subDir(collectionDir, THUMBNAILS_DIR);
	}

	public String getRecipePicturesDir() {
		return _recipePicturesDir;
	}

	public String getRecipeThumbsDir() {
		return _recipeThumbsDir;
	}

	private static String subDir(String collectionDir, String name) {
		return StringUtils.appendIfMissing(collectionDir, File.separator) + name + File.separator;
	}
}
