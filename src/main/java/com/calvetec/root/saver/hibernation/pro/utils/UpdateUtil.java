package com.calvetec.root.saver.hibernation.pro.utils;

/** Does necessary updates for the app version transition */
public class UpdateUtil {

  /** run update routine
   * @param oldVer  previous app version.
   * @param newVer  current app version.
   */
  public static void runUpdates(int oldVer, int newVer) {
  }

}
