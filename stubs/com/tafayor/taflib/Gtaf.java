/*
 * Stand-in for the maker's helper library com.tafayor.taflib (not served by any registry):
 * the library's global switches and the application context it hands to its helpers.
 */
package com.tafayor.taflib;

import android.content.Context;

public class Gtaf {
    private static Context sContext;
    private static boolean sDebug = false;

    public static void init(Context context, boolean debug) {
        sContext = context.getApplicationContext();
        sDebug = debug;
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
