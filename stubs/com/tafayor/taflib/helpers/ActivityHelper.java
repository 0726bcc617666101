/*
 * Stand-in for com.tafayor.taflib.helpers.ActivityHelper of the maker's helper library.
 */
package com.tafayor.taflib.helpers;

import android.app.Dialog;

public class ActivityHelper {

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }
}
