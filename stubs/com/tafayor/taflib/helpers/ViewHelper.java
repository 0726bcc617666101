/*
 * Stand-in for com.tafayor.taflib.helpers.ViewHelper of the maker's helper library.
 */
package com.tafayor.taflib.helpers;

import android.content.Context;
import android.view.View;

public class ViewHelper {

    public static void setBackground(Context context, View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void fixViewGroupRtl(Context context, View view) {
        if (view != null) {
            view.setLayoutDirection(context.getResources().getConfiguration().getLayoutDirection());
        }
    }
}
