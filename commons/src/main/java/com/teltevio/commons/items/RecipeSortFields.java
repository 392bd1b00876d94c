/*
 * Sort options, each with a fixed int code and a label looked up once when the enum loads, under
 * the key "RecipeSortFields." plus the code, e.g. "RecipeSortFields.2" for Title.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.CommonsRes;

public enum RecipeSortFields {

    Relevance(1),
    Title(2),
    CreationDate(3),
    Rating(4);

    private final int _val;
    private final String _label;

    public static final RecipeSortFields[] _values = values();

    public static RecipeSortFields byVal(int val) {
        // Linear search over the cached values; a code with no match, such as 0, gives null.
        for (RecipeSortFields sort : _values) {
            if (sort._val == val) {
                return sort;
            }
        }

        return null;
    }

    RecipeSortFields(int val) {
        _val = val;
        _label = CommonsRes.text("RecipeSortFields." + val);
    }

    public int getVal() {
        return _val;
    }

    public String getLabel() {
        return _label;
    }
}
