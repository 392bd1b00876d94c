/*
 * Keeps a recipe's pictures in a JavaFX observable list for UI binding, along with the pictures
 * removed since loading. Id -1 marks a picture not yet saved. Such pictures come back from
 * getNewPictures and the rest from getUpdatedPictures. Only pictures with a real id are remembered
 * when removed.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.utils.IPictureListModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class RecipePictureList implements IPictureListModel {

    private ObservableList<RecipePicture> _pictures;
    private List<RecipePicture> _removedPictures;

    public RecipePictureList() {
        _pictures = FXCollections.observableArrayList(new ArrayList<RecipePicture>(1));
        _removedPictures = new ArrayList<>(0);
    }

    public RecipePictureList(List<RecipePicture> pictures) {
        _pictures = FXCollections.observableArrayList(pictures);
        _removedPictures = new ArrayList<>(0);
    }

    public void replaceDataWith(RecipePictureList model) {
        // setAll and clear refill the existing lists rather than replacing them, so listeners
        // attached to getPictures stay attached.
        _pictures.setAll(model._pictures);
        _removedPictures.clear();
        _removedPictures.addAll(model._removedPictures);
    }

    public List<RecipePicture> getNewPictures() {
        List<RecipePicture> newPics = new ArrayList<>();
        for (RecipePicture pic : _pictures) {
            if (pic.getId() == -1) {
                newPics.add(pic);
            }
        }

        return newPics;
    }

    public List<RecipePicture> getUpdatedPictures() {
        List<RecipePicture> updatedPics = new ArrayList<>();
        for (RecipePicture pic : _pictures) {
            if (pic.getId() != -1) {
                updatedPics.add(pic);
            }
        }

        return updatedPics;
    }

    public List<RecipePicture> getRemovedPictures() {
        return _removedPictures;
    }

    public void setPicturesFiles(List<RecipePicture> picturesFiles) {
        _pictures.setAll(picturesFiles);
    }

    public RecipePicture getMainPic() {
        // The first picture is the main one; an empty list gives null.
        if (_pictures.size() > 0) {
            return _pictures.get(0);
        }

        return null;
    }

    @Override
    public void addFile(String file) {
        // A new picture keeps id -1, so it appears in getNewPictures and leaves no trace if
        // removed again.
        RecipePicture pic = new RecipePicture();
        pic.setLocalFile(file);
        pic.setDate(new Date());
        _pictures.add(pic);
    }

    @Override
    public ObservableList<RecipePicture> getPictures() {
        return _pictures;
    }

    @Override
    public RecipePicture getFileAt(int ndx) {
        return _pictures.get(ndx);
    }

    @Override
    public void removeFile(int ndx) {
        // Removing an unsaved picture records nothing; an out-of-range index throws from the list.
        RecipePicture pic = _pictures.remove(ndx);
        if (pic.getId() != -1) {
            _removedPictures.add(pic);
        }
    }

    @Override
    public int maxPicAllowed() {
        // Fixed at 10; addFile does not consult it.
        return 10;
    }

    @Override
    public boolean isEmpty() {
        return _pictures.size() == 0;
    }

    public RecipePicture getPicture(UUID id) {
        for (RecipePicture p : _pictures) {
            // Entity ids are created on first read, so p.getEntityId() is never null here; a null
            // argument simply matches nothing.
            if (p.getEntityId().equals(id)) {
                return p;
            }
        }

        return null;
    }

    public boolean contain(RecipePicture pic) {
        for (RecipePicture p : _pictures) {
            // Matches by numeric id only, so any two unsaved pictures, both -1, count as the same.
            if (p.getId() == pic.getId()) {
                return true;
            }
        }

        return false;
    }
}
