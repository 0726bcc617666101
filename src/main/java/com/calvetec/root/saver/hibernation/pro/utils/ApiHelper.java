/*
 * Answers questions about the running Android API level so callers can branch on platform
 * behaviour. Each check reads Build.VERSION.SDK_INT directly. isFromMarshmallow also counts
 * preview builds, which it detects by reflection on a field that may not exist.
 */
package com.calvetec.root.saver.hibernation.pro.utils;

import android.os.Build;

import java.lang.reflect.Field;

public class ApiHelper {

  public static boolean appsWatcherNeedsAccessibility() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }
  /**
   * This is true on API 23 exactly and false on every level above or below it, unlike the
   * open-ended checks in this class.
   */
  public static boolean appsWatcherMayNeedAccessibility() {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
      return true;
    else
      return false;
  }

  public static boolean isFromLollipop() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }
  public static boolean isFromMarshmallow() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || isMPreview();
  }

  private static boolean isMPreview(){
   // Preview detection is attempted only from API 22 upward; older builds return false without any
   // reflection.
   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 ) { // no M Preview builds
      return false;
    }

    try {
      // A missing PREVIEW_SDK_INT field or a blocked read falls through to false, so a preview
      // counts only when the field exists and is positive.
      Field previewSdkInt = Build.VERSION.class.getField("PREVIEW_SDK_INT");
      return previewSdkInt.getInt(null) > 0;

    } catch (NoSuchFieldException|IllegalAccessException e) {
      // Ignore
    }

    return false;
  }
}
