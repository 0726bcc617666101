/*
 * Reads system-wide RAM figures from ActivityManager.MemoryInfo and the app's own heap ceiling
 * from the runtime, returning whole megabytes or raw bytes. Each method makes its own fresh
 * getMemoryInfo query through the application context, and megabyte results are truncated by
 * integer division.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.app.ActivityManager;
import android.content.Context;

import com.calvetec.root.saver.hibernation.pro.App;

public class MemoryUtil {
  
  public static int MB_2_BYTES = 1024 * 1024;

  /**
   * Converts maxMemory to megabytes, for example 268,435,456 bytes / 1,048,576 = 256.
   */
  public static int getMaxAllowMemory() {
    return (int) (Runtime.getRuntime().maxMemory() / MB_2_BYTES);
  }

  public static long getTotalMemory() {

    ActivityManager activityManager = (ActivityManager) App.getContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memInfo);

    // divide by 2^20 or over 1024*1024 to get the equivalent mb
    return memInfo.totalMem / MB_2_BYTES;

  }

  public static long getAvailableMemory() {
    ActivityManager activityManager = (ActivityManager) App.getContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memInfo);

    // divide by 2^20 or over 1024*1024 to get the equivalent mb
    return memInfo.availMem / MB_2_BYTES;

  }

  /**
   * Subtracts two separately truncated megabyte values taken from two queries; for example, 3072
   * total and 1023 available gives 2049.
   */
  public static long getUsedMemory() {
    return getTotalMemory() - getAvailableMemory();
  }


  public static long getTotalMemoryInBytes() {
    ActivityManager activityManager = (ActivityManager) App.getContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memInfo);

    return memInfo.totalMem ;

  }

  /**
   * Uses a single query, so total and available come from the same snapshot.
   */
  public static long getUsedMemoryInBytes() {
    ActivityManager activityManager = (ActivityManager) App.getContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memInfo);
    return memInfo.totalMem - memInfo.availMem;
  }

  /**
   * Three separate queries feed a float ratio that is then truncated. For example, (3072 - 1024) /
   * 3072 * 100 = 66.67, returned as 66.
   */
  public static int getUsedMemoryPercent() {
    return (int) (((float) (getTotalMemory() - getAvailableMemory())
            / getTotalMemory()) * 100);
  }

  public static long getAvailableMemoryInBytes() {
    ActivityManager activityManager = (ActivityManager) App.getContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memInfo);

    return memInfo.availMem;
  }

}
