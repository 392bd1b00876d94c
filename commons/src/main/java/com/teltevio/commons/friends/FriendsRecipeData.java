/*
 * Holds one recipe row for a friends' recipe list, implementing IRecipeForList with short field
 * names that serve as the serialized keys. Only the id, cook id, picture id, title, rating, tried
 * flag and favorite flag are stored. The folder, presentation, creation date and main picture
 * setters throw UnsupportedOperationException, and their getters throw, return null or return the
 * current time instead of stored data.
 */
package com.teltevio.commons.friends;

import com.teltevio.commons.items.IRecipeForList;

import java.time.Instant;
import java.util.Date;
import java.util.UUID;

public class FriendsRecipeData implements IRecipeForList
{
    // short field names are the serialized keys
    private Integer id;
    private Integer idc;
    private UUID pid;
    private String t;
    private Integer r;
    private Integer tr;
    private Integer f;

    @Override
    public int getId() {
        // Unboxes id, so calling this before an id is set throws NullPointerException.
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public Integer getIdCook() {
        return idc;
    }

    public void setIdCook(Integer idCook) {
        this.idc = idCook;
    }

    public UUID getPictureId() {
        return pid;
    }

    public void setPictureId(UUID pictureId) {
        this.pid = pictureId;
    }

    @Override
    public int getIdFolder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setIdFolder(int idFolder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPresentation() {
        return null;
    }

    @Override
    public void setPresentation(String presentation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTitle() {
        return t;
    }

    @Override
    public void setTitle(String title) {
        this.t = title;
    }

    @Override
    public Date getCreationDate() {
        // Returns the moment of each call rather than a stored value, so two calls give different
        // dates.
        return Date.from(Instant.now());
    }

    @Override
    public void setCreationDate(Date creationDate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getIdMainPicture() {
        return null;
    }

    @Override
    public void setIdMainPicture(String idMainPicture) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getRating() {
        // The fields are boxed so that a missing value stays null; a null rating reads as 0.
        if (r == null) {
            return 0;
        }
        return r;
    }

    @Override
    public void setRating(int rating) {
        this.r = rating;
    }

    @Override
    public boolean getFavorite() {
        if (f == null) {
            return false;
        }
        // Only a stored value of 1 counts as favorite; 0, 2 or null all read as false.
        return f == 1;
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        this.f = isFavorite ? 1 : 0;
    }

    public void setHasBeenTried(Integer hasBeenTried) {
        this.tr = hasBeenTried;
    }

    /**
     * The Integer overloads store the raw value unchanged, while the boolean overloads store only
     * 0 or 1.
     */
    public void setFavorite(Integer favorite) {
        this.f = favorite;
    }

    @Override
    public boolean getHasBeenTried() {
        if (tr == null) {
            return false;
        }
        return tr == 1;
    }

    @Override
    public void setHasBeenTried(boolean hasBeenTried) {
        this.tr = hasBeenTried ? 1 : 0;
    }

    @Override
    public boolean hasMainPicture() {
        // A picture counts as present whenever pid is non-null, even though getIdMainPicture
        // always returns null.
        return pid != null;
    }
}
