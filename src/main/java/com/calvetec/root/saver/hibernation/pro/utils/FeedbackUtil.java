/*
 * Gives a short 25 ms vibration as touch feedback.
 */
package com.calvetec.root.saver.hibernation.pro.utils;

import android.content.Context;
import android.os.Vibrator;

import com.tafayor.taflib.helpers.LogHelper;

public class FeedbackUtil {

    /** Perform vibrate feedback */
    public static void vibrate(Context context) {
        Vibrator vibrator;
        // Any exception, such as a null service cast, is logged and swallowed, so callers never
        // see a failure.
        try {
            vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(25);
        } catch (Exception e) {
          LogHelper.logx(e);
        }
    }

}
