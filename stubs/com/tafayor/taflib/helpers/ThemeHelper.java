/*
 * Stand-in for com.tafayor.taflib.helpers.ThemeHelper of the maker's helper library: resolves
 * theme attributes.
 */
package com.tafayor.taflib.helpers;

import android.content.Context;
import android.util.TypedValue;

public class ThemeHelper {

    public static int getResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    public static int getColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0) return context.getResources().getColor(value.resourceId, context.getTheme());
        return value.data;
    }
}
