/*
 * Exposes feature switches: a low-memory device check, ad flags that depend on the pro state, and
 * whether the app's accessibility service is enabled.
 */
package com.calvetec.root.saver.hibernation.pro.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.logic.AppAccessibilityService389;
import com.tafayor.taflib.helpers.AccessibilityHelper;
import com.tafayor.taflib.helpers.LogHelper;

public class FeatureUtil {


    // return true if the devise is from Android devices that are configured for
    // lower-memory devices.
    public static boolean isAndroidGo(){
        boolean res = false;
        // The low-RAM query is made only on API 29 and above; on older devices the result is false
        // even on low-memory hardware.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            res =  ((ActivityManager)App.getContext().getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
        }
        return res;
    }

    public static boolean hasAds(){
        // Ads are on exactly when App.isPro() reports the app as not pro.
        return !App.isPro();
    }
    public static boolean showFooterAds() {
        return true;
    }

    public static boolean showContentAds() {
        return false;
    }

    public static boolean isAccessibilityServiceEnabled() {
        // Any exception from the lookup is logged and the service is reported as disabled.
        try {
            return AccessibilityHelper.isAccessibilityServiceEnabled(App.getContext(), AppAccessibilityService389.class);
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return false;
    }
}
