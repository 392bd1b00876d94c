/*
 * Difficulty levels, each carrying a localized label from CommonsRes that toString returns; NONE
 * has an empty label. get turns an int code into a level through a table filled once, keyed by
 * ordinal.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.CommonsRes;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Difficulty
{
    NONE(""), VERY_EASY(CommonsRes.text("difficulty.very_easy")), EASY(CommonsRes.text("difficulty.easy")),
    AVERAGE(CommonsRes.text("difficulty.average")), DIFFICULT(CommonsRes.text("difficulty.hard")), VERY_DIFFICULT(CommonsRes.text("difficulty.very_hard"));

    private static final Map<Integer,Difficulty> lookup = new HashMap<Integer,Difficulty>();
    static
    {
        for(Difficulty d : EnumSet.allOf(Difficulty.class))
        {
            lookup.put(d.ordinal(), d);
        }
    }

    /**
     * The code is the declared position, so 2 gives EASY and 0 gives NONE; codes outside 0 to 5
     * return null. Reordering the constants changes these codes.
     */
    public static Difficulty get(int code)
    {
        return lookup.get(code);
    }

    private String _label;
    private Difficulty(String label)
    {
        _label = label;
    }

    public String getLabel()
    {
        return _label;
    }

    @Override
    public String toString()
    {
        return _label;
    }

    /**
     * Cached result of values().
     */
    public final static Difficulty[] _values = Difficulty.values();
}
