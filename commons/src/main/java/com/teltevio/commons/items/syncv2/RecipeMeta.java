/*
 * Describes one recipe by its numeric id, entity id, hash and revision. These are exposed both as
 * public fields and through getters and setters.
 */
package com.teltevio.commons.items.syncv2;

import java.util.UUID;

public class RecipeMeta
{
    public int idRecipe;
    public UUID entityId;
    /**
     * A UUID holds exactly 128 bits, the size of an MD5 digest.
     */
    public UUID md5Hash;
    public long revision;

    public int getIdRecipe()
    {
        return idRecipe;
    }

    public void setIdRecipe(final int pIdRecipe)
    {
        idRecipe = pIdRecipe;
    }

    public UUID getEntityId()
    {
        return entityId;
    }

    public void setEntityId(final UUID pEntityId)
    {
        entityId = pEntityId;
    }

    public UUID getMd5Hash()
    {
        return md5Hash;
    }

    public void setMd5Hash(final UUID pMd5Hash)
    {
        md5Hash = pMd5Hash;
    }

    public long getRevision()
    {
        return revision;
    }

    public void setRevision(final long pRevision)
    {
        revision = pRevision;
    }

    /**
     * Builds a readable string, for example RecipeMeta{idRecipe=5, entityId=..., md5Hash=...,
     * revision=3}. Null ids print as null.
     */
    public String asString()
    {
        return "RecipeMeta{" + "idRecipe=" + idRecipe + ", entityId=" + entityId + ", md5Hash=" + md5Hash +
               ", revision=" + revision + '}';
    }
}
