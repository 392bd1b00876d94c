/*
 * Meal courses with codes 0 to 6, UNSPECIFIED being 0. Labels come from localized text under
 * "servicename" plus the code, and toString returns that label so lists display it directly;
 * fromValue yields null for unknown codes.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.CommonsRes;

public enum MealService {
    UNSPECIFIED(0),
    APPETIZERS(1),
    SOUPS(2),
    MAIN_COURSE(3),
    CHEESE_COURSE(4),
    DESSERTS(5),
    OTHERS(6);

    private int _val;
    public static final MealService[] _values = values();

    MealService(int val) {
        _val = val;
    }

    public int getVal() {
        return _val;
    }

    public String getLabel() {
        return CommonsRes.text("servicename" + _val);
    }

    public static MealService fromValue(int val) {
        for (MealService item : _values) {
            if (item._val == val) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
