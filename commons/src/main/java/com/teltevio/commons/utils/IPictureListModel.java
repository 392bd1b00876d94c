package com.teltevio.commons.utils;

import com.teltevio.commons.items.RecipePicture;

import javafx.collections.ObservableList;

/**
 * A list of pictures edited by the picture widget.
 */
public interface IPictureListModel {
   void addFile(String file);

   ObservableList<RecipePicture> getPictures();

   RecipePicture getFileAt(int ndx);

   void removeFile(int ndx);

   int maxPicAllowed();

   boolean isEmpty();
}
