package com.teltevio.commons.items;

import com.teltevio.commons.CommonsRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImmutableFoldersModel
{
    private final Folder _rootFolder;
    private final Map<Integer, Folder> _lookup;
    private final Map<Integer, List<Folder>> _parentChilds;

    public ImmutableFoldersModel(List<Folder> allFolders)
    {
        allFolders.sort(Folder.COMPARATOR);

        _lookup = new HashMap<>(allFolders.size() + 1);
        _parentChilds = new HashMap<>(allFolders.size() + 1);
        // le dossier racine a l'id -1 et un id parent à -2, qui ne correspond à aucun dossier
        _rootFolder = new Folder(Folder.ROOT_PARENT_ID, -2, CommonsRes.text("foldermanager.root"), UUID.randomUUID());
        _rootFolder.setImmutableFoldersModel(this);
        // tout de suite ajouter le dossier racine
        _lookup.put(_rootFolder.getId(), _rootFolder);
        _parentChilds.put(_rootFolder.getId(), new ArrayList<Folder>());

        // puis remplir les tables de recherche en liant le modèle au dossier
        for (Folder f : allFolders)
        {
            f.setImmutableFoldersModel(this);
            _lookup.put(f.getId(), f);
            _parentChilds.put(f.getId(), new ArrayList<>());
        }

        // assigner les parents
        for (Folder f : allFolders)
        {
            List<Folder> childs = _parentChilds.get(f.getIdParent());
            // au cas, mais ce ne devrait pas arriver
            if (childs != null) childs.add(f);
        }
    }

    public boolean containFolders()
    {
        // le dossier racine est toujours présent
        return _lookup.size() > 1;
    }

    public List<Folder> getChilds(Integer idFolder)
    {
        // liste non modifiable
        return Collections.unmodifiableList(_parentChilds.get(idFolder));
    }

    public Folder getFolder(Integer id)
    {
        return _lookup.get(id);
    }

    public Folder getRootFolder()
    {
        return _rootFolder;
    }

    /**
     * Crée une nouvelle table de recherche associant chaque id unique de dossier au dossier correspondant.
     */
    public Map<UUID, Folder> createLookupByEntityId()
    {
        Map<UUID, Folder> lookup = new HashMap<>(_lookup.size());
        for(Folder f : _lookup.values())
        {
            lookup.put(f.getEntityId(), f);
        }
        return lookup;
    }

    /**
     * Crée une nouvelle table de recherche associant chaque chemin de dossier au dossier correspondant.
     * Le chemin a le format suivant : "Dossier parent/Dossier enfant/Dossier qui m'intéresse", peut avoir une profondeur arbitraire
     * "Dossier parent/Dossier enfant" et ainsi de suite
     */
    public Map<String, Folder> createLookupByPath()
    {
        Map<String, Folder> lookup = new HashMap<>(_lookup.size());
        for(Folder f : _lookup.values())
        {
            lookup.put(f.getFolderPathAsString(), f);
        }
        return lookup;
    }
}
