/*
 * Keeps the app's settings in a named preference store through one shared instance, which i()
 * creates on first use from the application context. The constructor declares a value type for
 * most keys to the base class, and every getter and setter then reads or writes a single key
 * through the base class's typed get and put calls. loadDefaultPrefs writes a full set of starting
 * values and marks the first run as done. When a key has never been written, a getter returns its
 * own fallback, and in several cases that fallback differs from what loadDefaultPrefs stores.
 */
package com.calvetec.root.saver.hibernation.pro.prefs;

import android.content.Context;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.utils.FeatureUtil;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.AppHelper;
import com.tafayor.taflib.helpers.BasePrefsHelperMultiProcess;
import com.tafayor.taflib.helpers.DisplayHelper;
import com.tafayor.taflib.helpers.LocaleHelper;
import com.tafayor.taflib.helpers.LogHelper;

import java.util.Arrays;

public class SettingsHelper  extends BasePrefsHelperMultiProcess {
    public static String TAG = "SettingsHelper";
    /**
     * Created lazily by i() and then reused, so every caller of i() shares one helper and its
     * context.
     */
    private static SettingsHelper sInstance;
    /**
     * Handed to the base class through getSharedPreferencesName; changing it points every read and
     * write at a different store.
     */
    public static String SHARED_PREFERENCES_NAME = "prefs";
    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
    /**
     * Used only as the second part of a two-part key, with the action id as the first part, so
     * each action id gets its own consumed flag.
     */
    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";
    public static String KEY_PREF_SHOW_PROGRESS_WINDOW = "prefShowProgressWindow2";

    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_THEME = "prefTheme";
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";
    public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
    public static String KEY_PREF_FIRST_TIME_START_SERVER = "prefFirstTimeStartServer";
    public static String KEY_PREF_CLOSE_SYSTEM_APPS = "prefCloseSystemApps";
    public static String KEY_PREF_CLOSE_ALL = "prefCloseAll";
    public static String KEY_PREF_ACTIVATE_SERVER = "prefActivateServer";
    public static String KEY_PREF_SERVER_RUNNING = "prefServerRunning";
    public static String KEY_PREF_CLOSE_USER_APPS = "prefCloseUserApps";
    public static String KEY_PREF_DB_INITIALIZED= "prefDbInitialized";
    public static String KEY_PREF_BACKUP = "prefBackup";
    public static String KEY_PREF_RESTORE = "prefRestore";
    public static String KEY_PREF_SHOW_NOTIFICATION = "prefShowNotification";
    public static String KEY_PREF_AUTOMATIC_ACTION = "prefAutomaticAction";
    public static String KEY_PREF_AUTOMATIC_ACTION_CATEGORY = "prefCatAutoHibernation";
    public static String KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST = "preAddNewAppsToCustomList";

    public static String KEY_PREF_SLEEP_SHORTCUT_ACQUIRED_ADMIN_PERM = "prefSleepShortcutAcquiredAdminPerm";

    public static String KEY_PREF_SAVED_SCREEN_TIMEOUT = "prefSavedScreenTimeout";
    public static String KEY_PREF_SAVED_SCREEN_BRIGHTNESS = "prefSavedScreenBrightness";
    public static String KEY_PREF_SUGGESTED_ALTERNATIVE_SCREEN_OFF_MODE = "prefSuggestedAlternativeScreenOffMode";
    public static String KEY_PREF_LOCK_SETTINGS_REQUESTED = "prefLockSettingsRequested";

    public static String KEY_PREF_LAST_AUTO_HIBERNATION_TIME = "prefLastAutoHibernationTime";
    public static String KEY_PREF_AUTO_HIBERNATION_THROTTLE = "prefAutoHibernationThrottle";

    public static String KEY_PREF_EXPAND_SELECTION_LIST = "prefExpandSelectionList";
    public static String KEY_PREF_EXPAND_LAUNCHED_LIST = "prefExpandLaunchedList";
    public static String KEY_PREF_EXPAND_HIBERNATED_LIST = "prefExpandHibernatedList";
    public static String KEY_PREF_EXPAND_PERSISTENT_LIST = "prefExpandPersistentList";

    public static String KEY_PREF_CLOSE_SYSTEM_SETTINGS = "prefCloseSystemSettings";
    public static String KEY_PREF_SHOW_CLOSING_FAILURE_LIST = "prefShowClosingFailureList";

    /**
     * Written under KEY_PREF_FIRST_TIME in place of a boolean, and only this exact int counts as
     * not the first run; a missing key reads as 0 and so still counts as the first run.
     */
    int NOT_FIRST_TIME_SIGNATURE = 777;

    /**
     * Synchronized, so two threads calling at once cannot both see null and build two helpers.
     */
    public static synchronized SettingsHelper i() {
        if (sInstance == null)
            sInstance = new SettingsHelper(App.getContext());

        return sInstance;
    }


    /**
     * Declares the stored type of these keys to the base class; keys left out here, such as the
     * version code or the server flags, go straight through the typed get and put calls.
     */
    public SettingsHelper(Context context) {
        super(context);

        setPrefType(KEY_PREF_ACTION_CONSUMED, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_LANGUAGE, TYPE_STRING);
        setPrefType(KEY_PREF_THEME, TYPE_STRING);


        setPrefType(KEY_PREF_FIRST_TIME_START_SERVER, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_CLOSE_SYSTEM_APPS
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_CLOSE_USER_APPS
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_CLOSE_ALL
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SHOW_NOTIFICATION
                , TYPE_BOOLEAN);

        setPrefType(KEY_PREF_AUTOMATIC_ACTION
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SLEEP_SHORTCUT_ACQUIRED_ADMIN_PERM
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SAVED_SCREEN_TIMEOUT
                , TYPE_INT);
        setPrefType(KEY_PREF_SUGGESTED_ALTERNATIVE_SCREEN_OFF_MODE
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_LOCK_SETTINGS_REQUESTED
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_AUTO_HIBERNATION_THROTTLE
                , TYPE_STRING);
        setPrefType(KEY_PREF_LAST_AUTO_HIBERNATION_TIME
                , TYPE_STRING);
        setPrefType(KEY_PREF_EXPAND_SELECTION_LIST
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_EXPAND_LAUNCHED_LIST
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_EXPAND_HIBERNATED_LIST
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_EXPAND_PERSISTENT_LIST
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SHOW_CLOSING_FAILURE_LIST
                , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SHOW_PROGRESS_WINDOW
                , TYPE_BOOLEAN);
    }

    /**
     * Gives the base class the store name, so all keys in this class share one preference file.
     */
    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    /**
     * Overwrites every listed setting, so calling it again resets anything the user changed; it
     * also writes the not-first-run signature and the installed version code, so getFirstTime
     * returns false afterwards.
     */
    public void loadDefaultPrefs(){
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "loadDefaultPrefs");

        DisplayHelper.getScreenSize(mContext);

        setFirstTime(false);
        setVersionCode(AppHelper.getVersionCode(mContext));
        // Uses the filtered language from getDefaultLanguage rather than the raw device language
        // that getLanguage falls back to.
        setLanguage(getDefaultLanguage());
        setTheme(ThemeValues.LIGHT_1);
        setServerActivated(false);
        setCloseUserApps(true);
        setCloseSystemApps(false);
        setCloseAll(true);
        setDbInitialized(false);
        setShowNotification(true);
        setAutomaticAction(false);
        setAddNewAppsToCustomList(false);
        setServerRunning(false);
        // Stores -1, the same value the getter returns when nothing is saved, so callers see one
        // "nothing saved" value either way.
        setSavedScreenTimeout(-1);
        setSuggestedAlternativeScreenOffMode(false);
        setLockSettingsRequested(false);
        setAutoHibernationThrottle("noDelay");
        // Starts the last auto-hibernation time at 0, the same value getLastAutoHibernationTime
        // returns for a missing key.
        setLastAutoHibernationTime(0);


        setExpandHibernatedList(true);
        setExpandRunningList(true);
        // Stores false although getExpandPersistentList falls back to true, so this list starts
        // collapsed only once defaults have been loaded.
        setExpandPersistentList(false);
        setExpandSelectionList(true);

        setShowProgressWindow(true);
        setShowClosingFailureList(true);

        // Stores false although getCloseSystemSettings falls back to true when the key is missing.
        setCloseSystemSettings(false);



        setSavedScreenBrightness(-1);

    }

    /**
     * Takes the device language and keeps it only if it appears in R.array.prefLanguageValues; any
     * code not in that array is replaced by "en", so the stored language is always one the array
     * offers or "en".
     */
    public String getDefaultLanguage(){
        String language = LocaleHelper.getLanguage();
        String[] codes = mContext.getResources().getStringArray(R.array.prefLanguageValues);

        if(!Arrays.asList(codes).contains(language)){
            language = "en";
        }
        return language;
    }


    /**
     * Returns -1 when no timeout has been saved, the same value loadDefaultPrefs writes.
     */
    public int getSavedScreenTimeout() {
        return getInt(KEY_PREF_SAVED_SCREEN_TIMEOUT, -1);
    }

    public void setSavedScreenTimeout(int timeout) {
        put(KEY_PREF_SAVED_SCREEN_TIMEOUT, timeout);
    }

    public boolean getCloseSystemSettings() {
        return getBoolean(KEY_PREF_CLOSE_SYSTEM_SETTINGS, true);
    }

    public void setCloseSystemSettings(boolean val) {
        put(KEY_PREF_CLOSE_SYSTEM_SETTINGS, val);
    }

    public boolean getShowClosingFailureList() {
        return getBoolean(KEY_PREF_SHOW_CLOSING_FAILURE_LIST, true);
    }

    public void setShowClosingFailureList(boolean val) {
        put(KEY_PREF_SHOW_CLOSING_FAILURE_LIST, val);
    }

    /**
     * On Android Go this returns false whatever is stored, and the setter still records the value,
     * so a stored true has no effect on such devices.
     */
    public boolean getShowProgressWindow() {
        if(FeatureUtil.isAndroidGo()) {
            return false;
        } else {
            return getBoolean(KEY_PREF_SHOW_PROGRESS_WINDOW, true);
        }
    }

    public void setShowProgressWindow(boolean val) {
        put(KEY_PREF_SHOW_PROGRESS_WINDOW, val);
    }

    public boolean getExpandPersistentList() {
        return getBoolean(KEY_PREF_EXPAND_PERSISTENT_LIST, true);
    }
    public void setExpandPersistentList(boolean val) {
        put(KEY_PREF_EXPAND_PERSISTENT_LIST, val);
    }


    public boolean getExpandHibernatedList() {
        return getBoolean(KEY_PREF_EXPAND_HIBERNATED_LIST, true);
    }

    public void setExpandHibernatedList(boolean val) {
        put(KEY_PREF_EXPAND_HIBERNATED_LIST, val);
    }



    public boolean getExpandRunningList() {
        return getBoolean(KEY_PREF_EXPAND_LAUNCHED_LIST, true);
    }

    public void setExpandRunningList(boolean val) {
        put(KEY_PREF_EXPAND_LAUNCHED_LIST, val);
    }

    public boolean getExpandSelectionList() {
        return getBoolean(KEY_PREF_EXPAND_SELECTION_LIST, true);
    }

    public void setExpandSelectionList(boolean val) {
        put(KEY_PREF_EXPAND_SELECTION_LIST, val);
    }


    /**
     * Returns 0 when the key is missing.
     */
    public long getLastAutoHibernationTime() {
        return getLong(KEY_PREF_LAST_AUTO_HIBERNATION_TIME, 0);
    }

    public void setLastAutoHibernationTime(long val) {
        put(KEY_PREF_LAST_AUTO_HIBERNATION_TIME, val);
    }

    /**
     * Falls back to "noDelay", the same string loadDefaultPrefs writes, so the result is the same
     * whether or not defaults were loaded.
     */
    public String getAutoHibernationThrottle() {
        return getString(KEY_PREF_AUTO_HIBERNATION_THROTTLE, "noDelay");
    }

    public void setAutoHibernationThrottle(String val) {
        put(KEY_PREF_AUTO_HIBERNATION_THROTTLE, val);
    }



    public boolean getLockSettingsRequested() {
        return getBoolean(KEY_PREF_LOCK_SETTINGS_REQUESTED, false);
    }

    public void setLockSettingsRequested(boolean val) {
        put(KEY_PREF_LOCK_SETTINGS_REQUESTED, val);
    }






    /**
     * Returns -1 when no brightness has been saved, matching the value loadDefaultPrefs writes.
     */
    public int getSavedScreenBrightness() {
        return getInt(KEY_PREF_SAVED_SCREEN_BRIGHTNESS, -1);
    }

    public void setSavedScreenBrightness(int brightness) {
        put(KEY_PREF_SAVED_SCREEN_BRIGHTNESS, brightness);
    }

    public void setSuggestedAlternativeScreenOffMode(boolean val) {
        put(KEY_PREF_SUGGESTED_ALTERNATIVE_SCREEN_OFF_MODE, val);
    }

    public boolean getAddNewAppsToCustomList() {
        return getBoolean(KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST, false);
    }

    public void setAddNewAppsToCustomList(boolean val) {

        put(KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST, val);
    }

    public boolean getAutomaticAction() {
        return getBoolean(KEY_PREF_AUTOMATIC_ACTION, false);
    }

    public void setAutomaticAction(boolean val) {
        put(KEY_PREF_AUTOMATIC_ACTION, val);
    }


    /**
     * Falls back to false, but loadDefaultPrefs stores true, so notifications are on by default
     * only once defaults are loaded.
     */
    public boolean getShowNotification() {
        return getBoolean(KEY_PREF_SHOW_NOTIFICATION, false);
    }

    public void setShowNotification(boolean val) {

        put(KEY_PREF_SHOW_NOTIFICATION, val);
    }


    public boolean getDbInitialized() {
        return getBoolean(KEY_PREF_DB_INITIALIZED, false);
    }

    public void setDbInitialized(boolean val) {

        put(KEY_PREF_DB_INITIALIZED, val);
    }

    public boolean getCloseAll() {
        return getBoolean(KEY_PREF_CLOSE_ALL, true);
    }

    public void setCloseAll(boolean val) {
        put(KEY_PREF_CLOSE_ALL, val);
    }


    /**
     * Falls back to false, the same value loadDefaultPrefs writes.
     */
    public boolean getServerActivated() {
        return getBoolean(KEY_PREF_ACTIVATE_SERVER, false);
    }

    public void setServerActivated(boolean val) {
        put(KEY_PREF_ACTIVATE_SERVER, val);
    }


    public boolean getServerRunning() {
        return getBoolean(KEY_PREF_SERVER_RUNNING, false);
    }

    public void setServerRunning(boolean val) {
        put(KEY_PREF_SERVER_RUNNING, val);
    }


    public boolean getCloseUserApps() {
        return getBoolean(KEY_PREF_CLOSE_USER_APPS, true);
    }

    public void setCloseUserApps(boolean val) {
        put(KEY_PREF_CLOSE_USER_APPS, val);
    }


    public boolean getCloseSystemApps() {
        return getBoolean(KEY_PREF_CLOSE_SYSTEM_APPS, false);
    }

    public void setCloseSystemApps(boolean val) {
        put(KEY_PREF_CLOSE_SYSTEM_APPS, val);
    }

    /**
     * Falls back to true, so the flag reads as set until something writes false; loadDefaultPrefs
     * does not touch this key.
     */
    public boolean getFirstTimeStart() {
        return getBoolean(KEY_PREF_FIRST_TIME_START_SERVER, true);
    }

    public void setFirstTimeStart(boolean val) {
        put(KEY_PREF_FIRST_TIME_START_SERVER, val);
    }

    /**
     * Returns 0 when no version code has been written, which cannot match a real installed version
     * code compared against it.
     */
    public int getVersionCode() {
        return getInt(KEY_PREF_VERSION_CODE, 0);
    }

    public void setVersionCode(int val) {
        put(KEY_PREF_VERSION_CODE, val);
    }

    /**
     * Falls back to true and is not written by loadDefaultPrefs, so it stays true until
     * setUiFirstTime(false) is called.
     */
    public boolean getUiFirstTime() {
        return getBoolean(KEY_PREF_UI_FIRST_TIME, true);
    }

    public void setUiFirstTime(boolean val) {
        put(KEY_PREF_UI_FIRST_TIME, val);
    }

    public boolean getIsAppUpgraded() {
        return getBoolean(KEY_PREF_APP_UPGRADED, false);
    }

    public void setIsAppUpgraded(boolean val) {
        put(KEY_PREF_APP_UPGRADED, val);
    }

    /**
     * For example, a fresh store reads 0, and 0 != 777 gives true; after setFirstTime(false) the
     * store holds 777 and this returns false.
     */
    public boolean getFirstTime() {
        return getInt(KEY_PREF_FIRST_TIME, 0) != NOT_FIRST_TIME_SIGNATURE;
    }

    /**
     * Passing true writes 0, which reads back the same as a missing key, so it restores first-run
     * state.
     */
    public void setFirstTime(boolean val) {
        put(KEY_PREF_FIRST_TIME, val ? 0 : NOT_FIRST_TIME_SIGNATURE);
    }

    /**
     * The action id becomes the first key part as text, so actionId 5 is read under "5" together
     * with KEY_PREF_ACTION_CONSUMED; an id never written reads as false.
     */
    public boolean getActionConsumed(int actionId) {
        return getBoolean(actionId + "", KEY_PREF_ACTION_CONSUMED, false);
    }

    public void setActionConsumed(int actionId, boolean val) {
        put(actionId + "", KEY_PREF_ACTION_CONSUMED, val);
    }

    /**
     * Falls back to ThemeValues.LIGHT_1, the same theme loadDefaultPrefs stores.
     */
    public String getTheme() {
        return getString(KEY_PREF_THEME, ThemeValues.LIGHT_1);
    }

    public void setTheme(String theme) {
        put(KEY_PREF_THEME, theme);
    }


    /**
     * Falls back to the raw device language without the filtering that getDefaultLanguage applies,
     * so before defaults are loaded it may return a code missing from the language array.
     */
    public String getLanguage() {
        return getString(KEY_PREF_LANGUAGE, LocaleHelper.getLanguage());
    }

    public void setLanguage(String language) {
        put(KEY_PREF_LANGUAGE, language);
    }


}
