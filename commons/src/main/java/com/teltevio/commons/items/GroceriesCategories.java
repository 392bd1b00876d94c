/*
 * Stores the whole set of grocery categories as one newline-separated string inside a single
 * synced entity. Both constructors assign the fixed GROCERY_LIST_CATEG_ENTITY_ID, so each instance
 * starts out as that same record. createDefault seeds the string from a localized resource, and
 * getAsList turns it into a sorted list.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.CommonsRes;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class GroceriesCategories extends ClientSyncedEntity
{
    public final static UUID GROCERY_LIST_CATEG_ENTITY_ID = UUID.fromString("8fb44c1e-7c15-11e6-ae22-56b6b6499611");

    private String _categories;

    public GroceriesCategories()
    {
        this.setEntityId(GROCERY_LIST_CATEG_ENTITY_ID);
    }

    public GroceriesCategories(String categories)
    {
        this.setEntityId(GROCERY_LIST_CATEG_ENTITY_ID);
        this._categories = categories;
    }

    public static GroceriesCategories createDefault()
    {
        String categs = CommonsRes.text("grocery_default_categs");
        return new GroceriesCategories(categs);
    }


    public String getCategories()
    {
        return _categories;
    }

    public void setCategories(String categories)
    {
        this._categories = categories;
    }

    /**
     * Splits on newlines and sorts with the default-locale Collator; StringUtils.split drops empty
     * entries, so "b\n\na" gives [a, b], while a null string gives an empty list.
     */
    public List<String> getAsList()
    {
        String rawCategs = this._categories;
        if (rawCategs == null) rawCategs = "";

        String[] categs = StringUtils.split(rawCategs, "\n");
        List<String> categsList = Arrays.asList(categs);

        // Arrays.asList returns a fixed-size list: it can be sorted in place, but adding or
        // removing elements throws UnsupportedOperationException.
        Collections.sort(categsList, Collator.getInstance());

        return categsList;
    }
}
