/*
 * Stand-in for com.tafayor.taflib.helpers.FeedbackHelper of the maker's helper library: hands an
 * e-mail to the device's mail app.
 */
package com.tafayor.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackHelper {

    public static void showSendEmailView(Context context, String email, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
