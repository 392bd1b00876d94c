/*
 * Lightweight recipe record holding only the fields needed for list display, sharing the
 * IRecipeForList interface with Recipe. It holds plain values and creates no objects on demand.
 * loadFrom copies every field from another instance, so one object can be refilled in place.
 */
package com.teltevio.commons.items;

import java.util.Date;

public class RecipeForList implements IRecipeForList {

    private int _id;
    /**
     * Both ids start at -1: _idFolder through this initializer and _id in the constructor.
     */
    private int _idFolder = -1;
    private String _title;
    private String _presentation;
    private Date _creationDate;
    private String _idMainPicture;
    private int _rating;
    private boolean _isFavorite;
    private boolean _hasBeenTried;

    public RecipeForList() {
        _id = -1;
    }

    /**
     * Copies all nine fields through the getters, so a missing presentation arrives as ""; the
     * source must not be null.
     */
    public void loadFrom(RecipeForList recipe) {
        _id = recipe.getId();
        _idFolder = recipe.getIdFolder();
        _title = recipe.getTitle();
        _presentation = recipe.getPresentation();
        _creationDate = recipe.getCreationDate();
        _rating = recipe.getRating();
        _isFavorite = recipe.getFavorite();
        _hasBeenTried = recipe.getHasBeenTried();
        _idMainPicture = recipe.getIdMainPicture();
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

    @Override
    public String getIdMainPicture() {
        return _idMainPicture;
    }

    @Override
    public void setIdMainPicture(String idMainPicture) {
        _idMainPicture = idMainPicture;
    }

    @Override
    public String getPresentation() {
        // A null presentation reads as "", matching Recipe.getPresentation.
        return nullToString(_presentation);
    }

    @Override
    public void setPresentation(String presentation) {
        _presentation = presentation;
    }

    @Override
    public String getTitle() {
        // The title is returned as stored and may be null, unlike the presentation.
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

    private String nullToString(String val) {
        return val == null ? "" : val;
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

    @Override
    public boolean hasMainPicture() {
        // Only null counts as no picture; an empty id string still reports one.
        return _idMainPicture != null;
    }

}
