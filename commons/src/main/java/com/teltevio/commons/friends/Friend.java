/*
 * Represents one cook as the top node of a folder tree, exposing id, name and root folders through
 * IHierarchicalItem and ordering friends by name ignoring case. The raw folder list from
 * setFolders is wrapped in an ImmutableFoldersModel only on first access, and every folder lookup
 * and root listing goes through that cached model.
 */
package com.teltevio.commons.friends;

import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.IHierarchicalItem;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class Friend implements IHierarchicalItem, Comparable<Friend>
{
    private int _idCook;
    private String _name;
    private List<Folder> _folders;

    /**
     * Kept out of JSON so only the raw folder list is serialized; the model is rebuilt from
     * _folders when first needed.
     */
    @JsonIgnore
    private ImmutableFoldersModel _folderModel;

    public Friend() {
        _folders = new ArrayList<>();
    }

    public Friend(int idCook, String name) {
        _idCook = idCook;
        _name = name;
        _folders = new ArrayList<>();
    }

    public int getIdCook() {
        return _idCook;
    }

    public String getName() {
        return _name;
    }

    public List<Folder> getRootFolders() {
        return getFolderModel().getRootFolder().getChilds();
    }

    @Override
    public int getId() {
        return getIdCook();
    }

    @Override
    public List getChilds() {
        return getRootFolders();
    }

    public ImmutableFoldersModel getFolderModel() {
        // Built once and cached; setFolders does not clear it, so a folder list set after the
        // first lookup is never seen by the model.
        if (_folderModel == null) {
            if (_folders == null) {
                _folders = new ArrayList<>(0);
            }
            _folderModel = new ImmutableFoldersModel(_folders);
        }
        return _folderModel;
    }

    public void setFolders(List<Folder> folders) {
        this._folders = folders;
        if (this._folders == null) {
            this._folders = new ArrayList<>(0);
        }
    }


    @Override
    public IHierarchicalItem getParent() {
        // A friend is a root node, so it reports no parent.
        return null;
    }

    public boolean ownFolder(int idFolder) {
        return getFolderModel().getFolder(idFolder) != null;
    }

    @Override
    public int compareTo(Friend friend) {
        // Throws NullPointerException if either name is null.
        return _name.compareToIgnoreCase(friend._name);
    }

    public Folder getFolder(int idFolder) {
        return getFolderModel().getFolder(idFolder);
    }
}
