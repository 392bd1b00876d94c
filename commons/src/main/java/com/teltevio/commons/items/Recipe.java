/*
 * Models a complete recipe that is synced with clients: identifiers, the list-level fields it
 * shares with RecipeForList through IRecipeForList, pictures, and a RecipeContent body. The source
 * link, content and both picture lists are created empty on first read, so their getters never
 * return null. The has* checks read the fields directly, so they never create these objects. The
 * body travels as JSON through setRecipeContentJson and getRecipeContentJson, and the entity UUID
 * is created on first read.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.utils.JSon;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Recipe extends ClientSyncedEntity implements IRecipeForList {

    /**
     * Set to -1 by the constructor, like _idCook; _idFolder gets -1 from its initializer instead.
     */
    private int _id;
    private int _idFolder = -1;
    private int _idCook;
    private UUID _idEntityFolder;
    private String _idMainPicture;
    private UUID _md5Hash;

    private String _title;
    private String _presentation;
    private Date _creationDate;
    private Date _modificationDate;
    private Link _sourceLink;
    private Difficulty _difficulty;
    private RecipePictureList _mainPictures;
    private RecipePictureList _embeddedPictures;
    private int _rating;
    private boolean _isFavorite;
    private boolean _hasBeenTried;
    private RecipeContent _recipeContent;

    public Recipe() {
        _id = -1;
        _idCook = -1;
    }

    @Override
    public int getId() {
        return _id;
    }

    @Override
    public void setId(int id) {
        _id = id;
    }

    @Override
    public int getIdFolder() {
        return _idFolder;
    }

    @Override
    public void setIdFolder(int idFolder) {
        _idFolder = idFolder;
    }

    public int getIdCook() {
        return _idCook;
    }

    public void setIdCook(int idCook) {
        _idCook = idCook;
    }

    @Override
    public String getIdMainPicture() {
        return _idMainPicture;
    }

    @Override
    public void setIdMainPicture(String idMainPicture) {
        _idMainPicture = idMainPicture;
    }

    public Date getModificationDate() {
        return _modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        _modificationDate = modificationDate;
    }

    @Override
    public String getPresentation() {
        // A null presentation reads as an empty string, while hasPresentation tests the raw field.
        return StringUtils.defaultString(_presentation);
    }

    @Override
    public void setPresentation(String presentation) {
        _presentation = presentation;
    }

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public Date getCreationDate() {
        return _creationDate;
    }

    @Override
    public void setCreationDate(Date creationDate) {
        _creationDate = creationDate;
    }

    public Link getSourceLink() {
        // Because the link is created on demand, a caller can fill the returned object in place;
        // hasSource still counts an empty link as no source.
        if (_sourceLink == null) {
            _sourceLink = new Link();
        }

        return _sourceLink;
    }

    public void setSourceLink(Link sourceLink) {
        _sourceLink = sourceLink;
    }

    public void setDifficulty(int difficulty) {
        // The int goes through Difficulty.get rather than being stored as is, while getDifficulty
        // reports the enum's ordinal.
        _difficulty = Difficulty.get(difficulty);
    }

    public void setDifficulty(Difficulty difficulty) {
        _difficulty = difficulty;
    }

    public int getDifficulty() {
        // An unset difficulty reads as 0, the same int the constant with ordinal 0 would give.
        if (_difficulty == null) {
            return 0;
        } else {
            return _difficulty.ordinal();
        }
    }

    public RecipeContent getRecipeContent() {
        if (_recipeContent == null) {
            _recipeContent = new RecipeContent();
        }

        return _recipeContent;
    }

    public void setRecipeContent(RecipeContent recipeContent) {
        _recipeContent = recipeContent;
    }

    public void setRecipeContentJson(String recipeContent) {
        // Blank or null JSON clears the content; the next getRecipeContent call then yields a
        // fresh empty RecipeContent rather than null.
        if (StringUtils.isNotBlank(recipeContent)) {
            _recipeContent = JSon.fromJson(recipeContent, RecipeContent.class);
        } else {
            _recipeContent = null;
        }
    }

    public String getRecipeContentJson() {
        // Going through getRecipeContent makes _recipeContent non-null before serializing, so a
        // recipe with no content yields the JSON of an empty RecipeContent.
        RecipeContent recipeContent = getRecipeContent();
        // Trailing empty lines are trimmed in place, so asking for the JSON also changes the held
        // ingredient and instruction lists.
        recipeContent.getIngredientList().clearEmptyLinesAtEnd();
        recipeContent.getInstructionsList().clearEmptyLinesAtEnd();
        return JSon.toJson(_recipeContent);
    }

    public RecipePictureList getMainPictures() {
        // Created empty on first read, like the embedded list, so callers can add pictures
        // straight away.
        if (_mainPictures == null) {
            _mainPictures = new RecipePictureList();
        }

        return _mainPictures;
    }

    public void setMainPictures(RecipePictureList pictures) {
        _mainPictures = pictures;
    }

    public void setEmbeddedPictures(RecipePictureList embeddedPictures) {
        _embeddedPictures = embeddedPictures;
    }

    public RecipePictureList getEmbeddedPictures() {
        if (_embeddedPictures == null) {
            _embeddedPictures = new RecipePictureList();
        }

        return _embeddedPictures;
    }

    @Override
    public int getRating() {
        return _rating;
    }

    @Override
    public void setRating(int rating) {
        _rating = rating;
    }

    @Override
    public boolean getFavorite() {
        return _isFavorite;
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        _isFavorite = isFavorite;
    }

    @Override
    public boolean getHasBeenTried() {
        return _hasBeenTried;
    }

    @Override
    public void setHasBeenTried(boolean hasBeenTried) {
        _hasBeenTried = hasBeenTried;
    }

    /**
     * Reads _recipeContent directly; content that has not been set or created through
     * getRecipeContent counts as having no portion.
     */
    public boolean hasPortion() {
        return _recipeContent != null && !StringUtils.isEmpty(_recipeContent.getPortionName());
    }

    public boolean hasDifficulty() {
        // A NONE difficulty is treated the same as an unset one.
        return _difficulty != null && _difficulty != Difficulty.NONE;
    }

    public boolean hasSource() {
        return _sourceLink != null && !_sourceLink.isEmpty();
    }

    public UUID getIdEntityFolder() {
        return _idEntityFolder;
    }

    public void setIdEntityFolder(UUID idEntityFolder) {
        _idEntityFolder = idEntityFolder;
    }

    @Override
    public UUID getEntityId() {
        // The first read assigns a random UUID to the base entity, so later reads return that same
        // value until something sets another.
        if (super.getEntityId() == null) {
            super.setEntityId(UUID.randomUUID()); // Assigne un ID par défaut.
        }
        return super.getEntityId();
    }

    @Override
    public boolean hasMainPicture() {
        // Only null counts as no picture; an empty id string still reports a main picture.
        return _idMainPicture != null;
    }

    public boolean hasPresentation() {
        return StringUtils.isNotEmpty(_presentation);
    }

    public UUID getMd5Hash() {
        return _md5Hash;
    }

    public void setMd5Hash(UUID md5Hash) {
        _md5Hash = md5Hash;
    }

}
