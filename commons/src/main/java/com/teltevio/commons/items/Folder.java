package com.teltevio.commons.items;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Une instance de cette classe peut seulement appartenir à un modèle une fois.
 */
public class Folder extends SyncedEntityWithParent implements IHierarchicalItem
{
    public final static int ROOT_PARENT_ID = -1;
    @JsonIgnore
    final static Comparator<Folder> COMPARATOR = new FolderComparator();

    // la clef primaire de la BD pour référencer efficacement les dossiers dans les recettes (pas la même qu'entre les collections!)
    private int _id;
    // Le dossier racine est un dossier qui ne s'affiche jamais à l'écran.
    // On ne manipule pas ce dossier, mais on y fait référence lorsque c'est utile.
    private int _idParent = ROOT_PARENT_ID;
    private String _title;

    @JsonIgnore
    private ImmutableFoldersModel _immutableFoldersModel;
    @JsonIgnore
    private int _depth = -1;
    @JsonIgnore
    private String _path;

    public Folder()
    {
        setEntityId(UUID.randomUUID());
    }

    public Folder(int idParent, String title)
    {
        this._idParent = idParent;
        this._title = title;
        setEntityId(UUID.randomUUID());
    }

    public Folder(int idParent, String title, UUID entityId, long revision)
    {
        this._idParent = idParent;
        this._title = title;
        setEntityId(entityId);
        setRevision(revision);
    }

    public Folder(int id, int idParent, String title, UUID entityId)
    {
        this._id = id;
        this._idParent = idParent;
        this._title = title;
        setEntityId(entityId);
    }

    void setImmutableFoldersModel(ImmutableFoldersModel immutableFoldersModel)
    {
        if (_immutableFoldersModel != null) throw new IllegalStateException("ImmutableFolderModel is already set.");
        this._immutableFoldersModel = immutableFoldersModel;
    }

    public void setId(int id)
    {
        this._id = id;
    }

    @Override
    public int getId()
    {
        return _id;
    }

    @Override
    public int getIdParent()
    {
        return _idParent;
    }

    @Override
    public Folder getParent()
    {
        modelCheck();
        return (_idParent != ROOT_PARENT_ID) ? _immutableFoldersModel.getFolder(_idParent) : null;
    }

    @Override
    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        this._title = title;
    }

    // ---------- accesseurs

    @Override
    public List<Folder> getChilds()
    {
        modelCheck();
        return _immutableFoldersModel.getChilds(_id);
    }

    /**
     * Retourne la liste de parents en ordre d'arborescence du dossier, incluant le dossier lui-même. Exemple : {"Test", "Toto", "Titi"} pour le dossier Titi.
     */
    public List<Folder> getFolderPath()
    {
        // capacité initiale de cinq : peu de niveaux sont attendus
        List<Folder> path = new ArrayList<>(5);
        path.add(0, this);
        for(Folder c = this.getParent(); c != null; c = c.getParent()) if (c.getId() != Folder.ROOT_PARENT_ID) path.add(0, c);
        return path;
    }

    public String getFolderPathAsString()
    {
        if (_path == null)
        {
            List<Folder> folderPath = this.getFolderPath();
            StringBuilder buffer = new StringBuilder();
            for (Folder f : folderPath)
            {
                if (buffer.length() > 0) buffer.append("/");
                buffer.append(f.getTitle());
            }
            _path = buffer.toString();
        }
        return _path;
    }

    private void modelCheck()
    {
        if (_immutableFoldersModel == null) throw new UnsupportedOperationException("Folder is not in an ImmutableFolderModel. " + this.getId() + " " + this.getTitle());
    }

    // ---------- redéfinitions

    @Override
    public boolean equals(Object folder)
    {
        if (folder instanceof Folder)
        {
            return _id == ((Folder) folder).getId();
        }
        return false;
    }

    @Override
    public int getDepth(boolean recount)
    {
        if (_depth == -1 || recount)
        {
            _depth = 0;
            for(Folder parent = this.getParent(); parent != null; parent = parent.getParent()) _depth++;
        }
        return _depth;
    }

    private static class FolderComparator implements Comparator<Folder>
    {
        Collator _collator = Collator.getInstance(Locale.getDefault());

        @Override
        public int compare(Folder f1, Folder f2)
        {
            return _collator.compare(f1.getTitle(), f2.getTitle());
        }
    }

}
