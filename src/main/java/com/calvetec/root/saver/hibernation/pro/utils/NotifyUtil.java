/*
 * Holds only a public, non-final log tag string.
 */
package com.calvetec.root.saver.hibernation.pro.utils;

public class NotifyUtil {
  public static String TAG = "NotifyUtil";
}
