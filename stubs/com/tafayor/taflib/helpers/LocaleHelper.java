/*
 * Stand-in for com.tafayor.taflib.helpers.LocaleHelper of the maker's helper library.
 */
package com.tafayor.taflib.helpers;

import java.util.Locale;

public class LocaleHelper {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
