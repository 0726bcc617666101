/*
 * Stand-in for com.tafayor.taflib.helpers.PhoneHelper of the maker's helper library.
 */
package com.tafayor.taflib.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneHelper {

    public static boolean isCallActive(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            return false;
        }
    }
}
