/*
 * Lazily created singleton that locks the screen by writing a zero SCREEN_OFF_TIMEOUT to system
 * settings and later puts the earlier timeout back. lockNow stores the previous value through
 * SettingsHelper only when it exceeds the value the system actually applied. restoreScreenTimeout
 * uses that stored value and then resets it to -1, the marker for nothing saved, so a restore
 * applies at most once per lock. Both methods act only with permission to write system settings
 * and swallow and log any exception.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.provider.Settings;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.permission.PermissionManager;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;

public class ScreenManager {
    public static String TAG = "ScreenManager";



    static ScreenManager sInstance;

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized ScreenManager i() {
        if (sInstance == null) {
            sInstance = new ScreenManager();
        }
        return sInstance;
    }


    public void dimScreenBrightness(){
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "dimScreenBrightness ");
    }

    public void lockNow() {
        try {
            if (Gtaf.isDebug())
                LogHelper.log(TAG, "lockNow ");

            if (PermissionManager.canWriteSystemSettings()) {

                // Zero asks for the shortest possible timeout; the system may clamp it, which is
                // why the applied value is read back afterwards.
                int screenOffTimeout = 0;
                int currentVal = Settings.System.getInt(App.getContext().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, -1);

                Settings.System.putInt(App.getContext().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeout);

                int minVal = Settings.System.getInt(App.getContext().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, -1);


                if (Gtaf.isDebug())
                    LogHelper.log(TAG, "saveScreenTimeout minVal " + currentVal);

                // Example: a previous timeout of 60000 with 10000 applied saves 60000. If the
                // previous value was already at the minimum, nothing is saved, and
                // restoreScreenTimeout later does nothing.
                if (currentVal > minVal) {
                    if (Gtaf.isDebug())
                        LogHelper.log(TAG, "saveScreenTimeout currentVal " + currentVal);

                    // save it so we can restore it later
                    SettingsHelper.i().setSavedScreenTimeout(currentVal);
                }
            }


        } catch (Exception e) {
            // Any failure, such as a refused settings write, is logged only, so callers cannot
            // tell whether the screen timeout changed.
            LogHelper.logx(e);
        }
    }


    public void restoreScreenTimeout() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "restoreScreenTimeout ");

        try {
            // Without write permission, the saved value is discarded so that a later call cannot
            // restore a stale timeout.
            if (!PermissionManager.canWriteSystemSettings()) {
                SettingsHelper.i().setSavedScreenTimeout(-1);
                return;
            }

            // -1 means lockNow saved nothing, so the current timeout is left untouched.
            if (SettingsHelper.i().getSavedScreenTimeout() != -1) {
                int currentVal = Settings.System.getInt(App.getContext().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, -1);

                // temporarily set a low value to read back the minimum the system accepts
                Settings.System.putInt(App.getContext().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, 1000);
                int minVal = Settings.System.getInt(App.getContext().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, -1);
                int saved = SettingsHelper.i().getSavedScreenTimeout();


                if (Gtaf.isDebug())
                    LogHelper.log(TAG, "currentVal " + currentVal);

                if (Gtaf.isDebug())
                    LogHelper.log(TAG, "saved " + saved);

                if (Gtaf.isDebug())
                    LogHelper.log(TAG, "minVal " + minVal);

                // The saved timeout is written only if it is above the minimum just read.
                // Otherwise the value found on entry is written back, which undoes the temporary
                // 1000. Example: saved 30000 and minimum 1000 gives 30000.
                if (saved > minVal) {
                    if (Gtaf.isDebug())
                        LogHelper.log(TAG, "restoreScreenTimeout " + saved);


                    Settings.System.putInt(App.getContext().getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, saved);
                } else {
                    // restore the first value
                    Settings.System.putInt(App.getContext().getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, currentVal);
                }

                // Cleared after either branch, so repeated restores after one lock do nothing.
                SettingsHelper.i().setSavedScreenTimeout(-1);


            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public void restoreScreenBrightness(){
    }




}
