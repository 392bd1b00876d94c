/*
 * Builds a read-only tree of tags from a flat list. It holds a synthetic root tag with id
 * ROOT_PARENT_ID and parent -2, a table from id to tag, and a table from parent id to children.
 * The constructor hands this model to each tag, so tags can later resolve their parent and
 * children through getTag and getChilds.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.CommonsRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImmutableTagsModel
{
    private final Tag _rootTag;
    private final Map<Integer, Tag> _lookup;
    private final Map<Integer, List<Tag>> _parentChilds;

    public ImmutableTagsModel(List<Tag> allTags)
    {
        // Sorting first means each children list ends up in Tag.COMPARATOR order, because children
        // are added in list order; this also reorders the caller's list.
        allTags.sort(Tag.COMPARATOR);

        _rootTag = new Tag(Tag.ROOT_PARENT_ID, -2, CommonsRes.text("tagmanager.root"));
        _rootTag.setImmutableTagsModel(this);

        _lookup = new HashMap<>(allTags.size() + 1);
        _parentChilds = new HashMap<>(allTags.size() + 1);

        // tout de suite ajouter le tag racine
        _lookup.put(_rootTag.getId(), _rootTag);
        _parentChilds.put(_rootTag.getId(), new ArrayList<Tag>());

        // puis remplir les tables de recherche en liant le modèle au tag
        for (Tag f : allTags)
        {
            f.setImmutableTagsModel(this);
            // If two tags share an id, the later one replaces the earlier in the lookup, and the
            // children list for that id is recreated empty.
            _lookup.put(f.getId(), f);
            _parentChilds.put(f.getId(), new ArrayList<>());
        }

        // assigner les parents
        for (Tag f : allTags)
        {
            // A tag whose parent id matches neither a tag nor the root stays out of every children
            // list, but it can still be found through getTag.
            List<Tag> childs = _parentChilds.get(f.getIdParent());
            // au cas, mais ce ne devrait pas arriver
            if (childs != null) childs.add(f);
        }
    }

    public boolean containTags()
    {
        // The root entry is always present, so more than one entry means at least one real tag.
        return _lookup.size() > 1;
    }

    public List<Tag> getChilds(Integer idTag)
    {
        // Returns the model's own list rather than a copy, so changes made by callers change the
        // model; an unknown id returns null.
        return _parentChilds.get(idTag);
    }

    public Tag getTag(Integer id)
    {
        return _lookup.get(id);
    }

    public Tag getRootTag()
    {
        return _rootTag;
    }

    public Map<UUID, Tag> createLookupByEntityId()
    {
        Map<UUID, Tag> lookup = new HashMap<>(_lookup.size());
        // When tags share an entity id, only the last one seen is kept.
        for(Tag t : _lookup.values()) lookup.put(t.getEntityId(), t);
        return lookup;
    }
}
