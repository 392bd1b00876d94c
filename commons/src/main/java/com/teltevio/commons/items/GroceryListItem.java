/*
 * One line of a grocery list, either a category heading or an item, holding its position (ndx) and
 * checked state and synced as a ClientSyncedEntity. toText and toHtml render a whole ordered list,
 * indenting the items that come after a category.
 */
package com.teltevio.commons.items;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class GroceryListItem extends ClientSyncedEntity
{
    private String _itemText;
    private boolean _isCategory;
    private int _ndx;
    private boolean _isChecked;

    public GroceryListItem()
    {
        setEntityId(UUID.randomUUID());
    }

    public GroceryListItem(String itemText, boolean isCategory, int ndx)
    {
        this.setEntityId(UUID.randomUUID());
        this._itemText = itemText;
        this._ndx = ndx;
        this._isCategory = isCategory;
        this._isChecked = false;
        // retirer le tiret de puce en début de ligne
        if (StringUtils.startsWith(this._itemText, "- ")) this._itemText = itemText.substring(2);
    }

    /**
     * The copy keeps the same entity id and checked state, so it stands for the same record. The
     * constructor strips a leading "- " again, so if the stored text still starts with "- " (for
     * example after setItemText), the copy loses it.
     */
    public GroceryListItem duplicate()
    {
        GroceryListItem clone = new GroceryListItem(this._itemText, this._isCategory, this._ndx);
        clone.setEntityId(this.getEntityId());
        clone.setChecked(this._isChecked);
        return clone;
    }

    @Override
    public String toString()
    {
        return _itemText;
    }

    /**
     * Compares only the category flag, the checked state and the text; entity id and ndx are
     * ignored, so items at different positions can match. A null argument throws
     * NullPointerException.
     */
    public boolean isEqualTo(GroceryListItem item)
    {
        return this._isCategory == item._isCategory && this._isChecked == item.isChecked() && StringUtils.equals(this._itemText, item._itemText);
    }

    public boolean isCategory()
    {
        return _isCategory;
    }

    public void setCategory(boolean category)
    {
        this._isCategory = category;
    }

    public String getItemText()
    {
        return _itemText;
    }

    public void setItemText(String itemText)
    {
        this._itemText = itemText;
    }

    public boolean isChecked()
    {
        return _isChecked;
    }

    public void setChecked(boolean checked)
    {
        _isChecked = checked;
    }

    public int getNdx()
    {
        return _ndx;
    }

    public void setNdx(int ndx)
    {
        this._ndx = ndx;
    }

    /**
     * Example: category "fruit", then items "apple" and "pear" give "\nFRUIT\n\tapple\n\tpear". A
     * first category produces a leading newline, and each later category is preceded by an empty
     * line. Items before any category are not indented, but once a category appears, every
     * following item is.
     */
    public static String toText(List<GroceryListItem> items)
    {
        StringBuilder builder = new StringBuilder();
        boolean isInCateg = false;

        for(GroceryListItem item : items)
        {
            if (builder.length() > 0) builder.append("\n");
            if (item.isCategory())
            {
                builder.append("\n").append(item.getItemText().toUpperCase());
                isInCateg = true;
            }
            else
            {
                if (isInCateg) builder.append("\t");
                builder.append(item.getItemText());
            }
        }
        return builder.toString();
    }

    /**
     * Each entry becomes its own div. Category divs are bold, and all except the one at index 0
     * get top padding. Items after the first category are indented by 2em. Text is HTML-escaped,
     * so characters such as < and & show literally.
     */
    public static String toHtml(List<GroceryListItem> items)
    {
        StringBuilder builder = new StringBuilder("<html><body>");
        boolean isInCateg = false;

        for(int ndx = 0; ndx < items.size(); ndx++)
        {
            GroceryListItem item = items.get(ndx);
            if (item.isCategory())
            {
                if (ndx == 0) builder.append("<div style='font-weight:bold'>"); else builder.append("<div style='font-weight:bold;padding-top:1em'>");
                builder.append(StringEscapeUtils.escapeHtml4(item.getItemText().toUpperCase())).append("</div>");
                isInCateg = true;
            }
            else
            {
                if (isInCateg) builder.append("<div style='padding-left:2em'>"); else builder.append("<div>");
                builder.append(StringEscapeUtils.escapeHtml4(item.getItemText())).append("</div>");
            }
        }
        builder.append("</body></html>");
        return builder.toString();
    }
}
