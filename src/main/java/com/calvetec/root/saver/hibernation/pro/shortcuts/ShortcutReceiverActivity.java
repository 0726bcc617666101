/*
 * Receives launcher shortcut taps, turns each one into a request to AppService, and then finishes
 * without showing any UI. The shortcut's action picks the service action. Both onCreate and
 * onNewIntent route through processIntent, so a tap that reaches an already running instance is
 * handled the same way.
 */
package com.calvetec.root.saver.hibernation.pro.shortcuts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.logic.AppService;
import com.calvetec.root.saver.hibernation.pro.logic.ServerManager;
import com.tafayor.taflib.helpers.LocaleContextWrapper;

public class ShortcutReceiverActivity extends Activity {
    public static String TAG = ShortcutReceiverActivity.class.getSimpleName();


    public static String ACTION_HIBERNATE = "com.calvetec.root.saver.hibernation.pro.shortcut.action.hibernate";
    public static String ACTION_HIBERNATE_SLEEP = "com.calvetec.root.saver.hibernation.pro.shortcut.action.hibernateAndSleep";

    /**
     * The locale is wrapped in here so that resources loaded later use the language from the app
     * settings.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // set locale
        super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        processIntent(getIntent());

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        processIntent(intent);
    }

    /**
     * A null intent skips the service and only finishes. An intent whose action matches neither
     * constant still starts AppService, but with no action set on the service intent.
     */
    void processIntent(Intent intent){
        if(intent != null) {
            Intent serviceIntent = new Intent(this, AppService .class);

            if (ACTION_HIBERNATE.equals(intent.getAction())) {
                serviceIntent.setAction(AppService.ACTION_HIBERNATE);

            } else if (ACTION_HIBERNATE_SLEEP.equals(intent.getAction())) {
                // With the progress window turned off, a hibernate-and-sleep shortcut falls back
                // to plain hibernation. This means shortcuts created earlier keep working after
                // the setting changes.
                if (App.settings().getShowProgressWindow()) {
                    serviceIntent.setAction(AppService.ACTION_HIBERNATE_THEN_SLEEP);
                } else {
                    serviceIntent.setAction(AppService.ACTION_HIBERNATE);
                }
            }

            serviceIntent.putExtra(AppService.ARG_FROM_WIDGET, "");
            ServerManager.startService(this, serviceIntent);

        }

        // The activity finishes in every case, so no screen from it ever stays open.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
