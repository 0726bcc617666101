/*
 * Stand-in for com.tafayor.taflib.helpers.MarketHelper of the maker's helper library: opens this
 * app's store page.
 */
package com.tafayor.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketHelper {

    public static void showProductPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
