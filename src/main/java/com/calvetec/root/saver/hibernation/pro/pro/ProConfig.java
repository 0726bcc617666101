/*
 * Holds the license key and product id that Upgrader hands to its billing base class.
 */
package com.calvetec.root.saver.hibernation.pro.pro;

public final class ProConfig {
    public static final String GOOGLE_PLAY_KEY =
            "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    public static final String SKU_PRO = "com.calvetec.root.saver.hibernation.pro.permanent.pro";
}
