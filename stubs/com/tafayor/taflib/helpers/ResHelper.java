/*
 * Stand-in for com.tafayor.taflib.helpers.ResHelper of the maker's helper library.
 */
package com.tafayor.taflib.helpers;

import android.content.Context;

public class ResHelper {

    public static String getResString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
