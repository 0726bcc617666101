/*
 * Formats a Calendar's instant as date-only or time-only text through
 * android.text.format.DateFormat, so the output follows the device's locale and its 12/24-hour
 * setting.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

  public static String getReadableDateFromCalendar(Context context,Calendar calendar) {
    Date date = calendar.getTime();
    return DateFormat.getDateFormat(context).format(date);
  }

  public static String getReadableTimeFromCalendar(Context context,Calendar calendar) {
    Date date = calendar.getTime();
    return DateFormat.getTimeFormat(context).format(date);
  }

}
