/*
 * Theme names stored under the theme preference; LIGHT_1 is the default in SettingsHelper.
 */
package com.calvetec.root.saver.hibernation.pro.prefs;

public interface ThemeValues {
    public static final String LIGHT_1 = "light";
    public static final String LIGHT_2 = "light2";
    public static final String DARK_1 = "dark";
    public static final String DARK_2 = "dark2";
}
