/*
 * One picture of a recipe, identified by a numeric id (-1 until set) and by an entity UUID created
 * on first read. A picture is either local, with a file name, or remote. The two setters throw
 * IllegalStateException to keep these states exclusive.
 */
package com.teltevio.commons.items;

import java.util.Date;
import java.util.UUID;

public class RecipePicture extends ClientSyncedEntity {

    public int _id;
    private int _idRecipe;
    private String _localFile;
    private Date _date;
    private boolean _embedded = false;
    private int _picNdx;
    private boolean _isRemotePicture;

    public RecipePicture() {
        _id = -1;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public int getIdRecipe() {
        return _idRecipe;
    }

    public void setIdRecipe(int idRecipe) {
        _idRecipe = idRecipe;
    }

    public String getLocalFile() {
        // Without an explicit name, one is derived from the entity UUID as "<uuid>.jpg" and
        // stored. From then on setIsRemotePicture throws, so mark a picture remote before reading
        // its file.
        if (_localFile == null) {
            _localFile = getEntityId() + ".jpg";
        }
        return _localFile;
    }

    public void setLocalFile(String file) {
        if (_isRemotePicture) {
            throw new IllegalStateException("Cette image est remote." + _localFile + " " + getId());
        }

        _localFile = file;
    }

    public boolean isRemotePicture() {
        return _isRemotePicture;
    }

    public void setIsRemotePicture(boolean isRemotePicture) {
        // Any stored file name, including one filled in by getLocalFile, blocks this call even
        // when passing false.
        if (_localFile != null) {
            throw new IllegalStateException("Cette image est locale." + _localFile + " " + getId());
        }
        _isRemotePicture = isRemotePicture;
    }

    public Date getDate() {
        return _date;
    }

    public void setDate(Date date) {
        _date = date;
    }

    public boolean isEmbedded() {
        return _embedded;
    }

    public void setEmbedded(boolean embedded) {
        _embedded = embedded;
    }

    public int getPicNdx() {
        return _picNdx;
    }

    public void setPicNdx(int picNdx) {
        _picNdx = picNdx;
    }

    @Override
    public UUID getEntityId() {
        if (super.getEntityId() == null) {
            super.setEntityId(UUID.randomUUID()); // Assigne un UUID par défaut.
        }
        return super.getEntityId();
    }
}
