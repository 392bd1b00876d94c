/*
 * Fixed meal slots with codes 0 to 3; getLabel looks up localized text under "meal" plus the code,
 * and fromValue returns null for unknown codes.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.CommonsRes;

public enum Meal {
    BREAKFAST(0),
    DINNER(1),
    SUPPER(2),
    OTHER(3);

    private int _val;
    public static final Meal[] _values = values();

    Meal(int val) {
        _val = val;
    }

    public int getVal() {
        return _val;
    }

    public String getLabel() {
        return CommonsRes.text("meal" + _val);
    }

    public static Meal fromValue(int val) {
        for (Meal item : _values) {
            if (item._val == val) {
                return item;
            }
        }
        return null;
    }
}
