/*
 * Constant defaults for the theme name and the persistent-notification flag.
 */
package com.calvetec.root.saver.hibernation.pro.prefs;

public interface DefaultPrefs {

    String THEME = "light";

    boolean PERSISTENT_NOTIFICATION = false;

}
