package com.teltevio.commons.websearch;

import com.teltevio.commons.items.IRecipeForList;

import java.util.Date;

/**
 * Web recipe (limited amount of data is returned for a search)
 */
public class WebRecipe implements IRecipeForList {

   private int _id;
   private int _idSite;
   private String _title;
   private String _url;
   private boolean _hasPic;

   /**
    * The recipe's date, as the server sends it; the time the object was built until one is set.
    */
   private Date _date = new Date();

   @Override
   public int getId() {
      return _id;

   }

   @Override
   public void setId(final int id) {
      _id = id;

   }

   /**
    * A search result carries only id, site, title, url, date and picture flag. Folder, presentation,
    * main picture id, rating, favorite and tried always read as 0, null or false, and their
    * setters discard the value.
    */
   @Override
   public int getIdFolder() {
      return 0;

   }

   @Override
   public void setIdFolder(final int idFolder) {
   }

   @Override
   public String getPresentation() {
      return null;

   }

   @Override
   public void setPresentation(final String presentation) {

   }

   public int getIdSite() {
      return _idSite;

   }

   public void setIdSite(final int idSite) {
      _idSite = idSite;

   }

   @Override
   public String getTitle() {
      return _title;

   }

   @Override
   public void setTitle(final String title) {
      _title = title;

   }

   @Override
   public Date getCreationDate() {
      return _date;
   }
   
   @Override
   public void setCreationDate(final Date creationDate) {
      _date = creationDate;
   }

   @Override
   public String getIdMainPicture() {
      return null;

   }

   @Override
   public void setIdMainPicture(final String idMainPicture) {

   }

   @Override
   public int getRating() {
      return 0;

   }

   @Override
   public void setRating(final int rating) {
      
   }

   @Override
   public boolean getFavorite() {
      return false;

   }

   @Override
   public void setFavorite(final boolean isFavorite) {
      
   }

   @Override
   public boolean getHasBeenTried() {
      return false;

   }

   @Override
   public void setHasBeenTried(final boolean hasBeenTried) {
      
   }

   /**
    * Reflects only setHasPic. getIdMainPicture still returns null when this is true.
    */
   @Override
   public boolean hasMainPicture() {
      return _hasPic;

   }

   public String getUrl() {
      return _url;

   }

   public void setUrl(final String url) {
      _url = url;

   }

   public void setHasPic(final boolean hasPic) {
      _hasPic = hasPic;

   }
}
