/*
 * Hands out increasing int ids, starting at 1, from one shared counter.
 */
package com.calvetec.root.saver.hibernation.pro.utils;

public class AppUtil {
  static int sIntId = 0;
  /**
   * Synchronized on the class so concurrent callers never receive the same id.
   */
  public synchronized static int nextInt(){
    return ++sIntId;
  }
}
