/*
 * Stand-in for com.tafayor.taflib.helpers.MsgHelper of the maker's helper library: toasts, shown
 * on the main thread whatever thread asks.
 */
package com.tafayor.taflib.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MsgHelper {

    public static void toastSlow(Context context, int msgId) {
        toastSlow(context, context.getString(msgId));
    }

    public static void toastSlow(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_LONG);
    }

    public static void toastLong(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_LONG);
    }

    private static void toast(final Context context, final String msg, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, duration).show();
            }
        });
    }
}
