package com.calvetec.root.saver.hibernation.pro;

import android.app.Application;
import android.content.Context;

import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LocaleContextWrapper;

public class App extends Application {
    public static String TAG = "App";
    public static final boolean FORCE_PRO = false;
    public static final String VENDOR_EMAIL = "support@example.com";

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        Gtaf.init(sContext, false);

        if (settings().getFirstTime()) {
            settings().loadDefaultPrefs();
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getLocalizedContext() {
        return LocaleContextWrapper.wrap(sContext, settings().getLanguage());
    }

    public static SettingsHelper settings() {
        return SettingsHelper.i();
    }

    public static boolean isPro() {
        return FORCE_PRO || settings().getIsAppUpgraded();
    }
}
