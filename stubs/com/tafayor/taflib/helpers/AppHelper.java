/*
 * Stand-in for com.tafayor.taflib.helpers.AppHelper of the maker's helper library: this app's
 * version from its package info.
 */
package com.tafayor.taflib.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppHelper {

    private static PackageInfo info(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            return info(context).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return info(context).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
