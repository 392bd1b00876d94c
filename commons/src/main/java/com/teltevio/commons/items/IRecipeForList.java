/*
 * Read and write contract for the recipe fields used when showing recipes in a list: ids, folder,
 * main picture, presentation, title, creation date, rating, and the favorite and tried flags.
 * hasMainPicture is separate from getIdMainPicture, so each implementation decides what counts as
 * having a picture.
 */
package com.teltevio.commons.items;

import java.util.Date;

public interface IRecipeForList
{
    public int getId();

    public void setId(int id);

    public int getIdFolder();

    public void setIdFolder(int idFolder);

    public String getIdMainPicture();

    public void setIdMainPicture(String idMainPicture);

    public String getPresentation();

    public void setPresentation(String presentation);

    public String getTitle();

    public void setTitle(String title);

    public Date getCreationDate();

    public void setCreationDate(Date creationDate);

    public int getRating();

    public void setRating(int rating);

    public boolean getFavorite();

    public void setFavorite(boolean favorite);

    public boolean getHasBeenTried();

    public void setHasBeenTried(boolean hasBeenTried);

    public boolean hasMainPicture();
}
