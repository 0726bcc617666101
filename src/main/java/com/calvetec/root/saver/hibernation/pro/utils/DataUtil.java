/*
 * Holds a fixed list of input-method package names for building a set of excluded apps.
 */
package com.calvetec.root.saver.hibernation.pro.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {

  public static void loadInitialExcludedApps(Context context) {
    List<String> excludedAppsList = new ArrayList<>();
  }

  /**
   * Builds a new mutable list on each call, so a caller may change the result without affecting
   * later calls; the order is the order of insertion.
   */
  private static List<String> keyboardApps() {
    List<String> appList = new ArrayList<>();
    appList.add("com.syntellia.fleksy.keyboard");
    appList.add("com.google.android.inputmethod.latin");
    appList.add("com.cootek.smartinputv5");
    appList.add("com.touchtype.swiftkey");
    appList.add("com.nuance.swype.dtc");
    appList.add("com.jb.gokeyboard");
    appList.add("com.nuance.swype.trial");
    appList.add("com.nuance.swype");
    appList.add("com.touchtype.swiftkey.beta");
    appList.add("com.qisiemoji.inputmethod");
    appList.add("com.pinssible.fancykey");
    return appList;
  }
}
