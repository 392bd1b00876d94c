/*
 * Immutable description of a collection, holding its name, its directory and the date it was last
 * opened.
 */
package com.teltevio.commons.items;

import java.util.Date;

import org.apache.commons.io.FilenameUtils;

public class CollectionInfo
{
    private final String name;
    private final String dir;
    private final Date lastDateOpen;

    public CollectionInfo(String name, String dir, Date lastDateOpen)
    {
        this.name = name;
        // The directory is normalized by FilenameUtils, which resolves . and .. segments and drops
        // any trailing separator.
        this.dir = FilenameUtils.normalizeNoEndSeparator(dir);
        this.lastDateOpen = lastDateOpen;
    }

    /**
     * Joins name and directory as "name - dir".
     */
    public String getTitleToDisplay()
    {
        return name + " - " + dir;
    }

    public String getDir()
    {
        return this.dir;
    }

    public Date getLastDateOpen()
    {
        return this.lastDateOpen;
    }
}
