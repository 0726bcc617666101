/*
 * Presents the settings screen, inflated from an XML resource and bound to the SharedPreferences
 * file named by SettingsHelper.SHARED_PREFERENCES_NAME. onCreatePreferences does all setup: it
 * starts a background HandlerThread, builds the permission dialogs, fills the theme entries, wires
 * backup and restore, and draws the first summaries. Edits arrive through
 * onSharedPreferenceChanged, which either reverts a change whose requirements are unmet or hands
 * the value to SettingsHelper, then calls onPrefChanged. The notification option is hidden while
 * automatic action is on, and the automatic-action category shows only while the progress window
 * is on. onDestroy dismisses the dialogs and stops the thread.
 */
package com.calvetec.root.saver.hibernation.pro.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.backup.BackupUtil;
import com.calvetec.root.saver.hibernation.pro.db.PersistentAppDB;
import com.calvetec.root.saver.hibernation.pro.events.RestartAppEvent;
import com.calvetec.root.saver.hibernation.pro.logic.ServerManager;
import com.calvetec.root.saver.hibernation.pro.permission.EasyPermissions;
import com.calvetec.root.saver.hibernation.pro.permission.OverlayPermission;
import com.calvetec.root.saver.hibernation.pro.permission.PermissionCallbacks;
import com.calvetec.root.saver.hibernation.pro.permission.PermissionManager;
import com.calvetec.root.saver.hibernation.pro.permission.PermissionUtil;
import com.calvetec.root.saver.hibernation.pro.utils.FeatureUtil;
import com.calvetec.root.saver.hibernation.pro.utils.Util;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.ActivityHelper;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.MsgHelper;
import com.tafayor.taflib.helpers.ThemeHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener
     {

    public static String TAG = "SettingsFragment";
    /**
     * Handler on mThread's looper, set by startBackgroundThread and cleared by
     * stopBackgroundThread; onPrefChanged posts database deletion to it so that work stays off the
     * main thread.
     */
    protected volatile Handler mAsyncHandler;
    AppCompatDialog mRequestOverlayPermissionDialog;
    private Context mContext;
    private SharedPreferences mSharedPrefs;
    /**
     * Set once the lock-changes dialog has been shown, so repeated enables show it at most once;
     * cleared in onCreatePreferences and when automatic action is turned off.
     */
    boolean mLockChangesRequested;
    /**
     * Keys whose summary onPrefChanged redraws through SettingsHelper.updatePreferenceSummary;
     * onPrefChanged reads this list, so it must be filled before any call to that method.
     */
    private ArrayList<String> mAutoSummaryPrefs;
    /**
     * Its tag is set to TAG_BACKUP or TAG_RESTORE at the start of backup() and restore(), and
     * tells the Runnable given at construction which action to run.
     */
    PermissionCallbacks mStoragePermissionCallbacks;
    String TAG_BACKUP = "backup";
    String TAG_RESTORE = "restore";

    /**
     * Kept as fields because a preference removed from the screen can no longer be found there,
     * and these two are removed and re-added as other settings change.
     */
    Preference mNotificationPref;
    PreferenceCategory mAutoCategory;

    protected AppCompatDialog mRequestAccessibilityPermissionDialog;
    protected AppCompatDialog mRequestPowerButtonInstantlyLocks;
    protected AppCompatDialog mRequestLockAfterScreenOffTimeout;
    /**
     * Built only in checkAutoActionConstraintsPostDeviceAdmin, so it stays null until the
     * lock-changes dialog is first needed.
     */
    protected AppCompatDialog mRequestLockChanges;
    protected AppCompatDialog mRequestWriteSettingsPermissionDialog;


    protected volatile HandlerThread mThread;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }






    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        mContext = getActivity();

        mLockChangesRequested = false;
        startBackgroundThread();


        // Opens the same named file the PreferenceManager is pointed at below; exportPrefs
        // receives it before the XML is inflated.
        mSharedPrefs = mContext.getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        SettingsHelper.i().exportPrefs(mSharedPrefs);

        // Must precede addPreferencesFromResource, or the inflated preferences would bind to the
        // default preferences file instead of this one.
        getPreferenceManager().setSharedPreferencesName(SettingsHelper.SHARED_PREFERENCES_NAME);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);

        mRequestPowerButtonInstantlyLocks = PermissionManager.createRequestPowerButtonInstantlyLocks(getActivity());
        mRequestLockAfterScreenOffTimeout = PermissionManager.createRequestLockAfterScreenOffTimeout(getActivity());
        mRequestWriteSettingsPermissionDialog = PermissionManager.createRequestWriteSettingsPermissionDialog(getActivity());
        mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(getActivity());
        mRequestAccessibilityPermissionDialog = PermissionManager.createRequestAccessibilityPermissionDialog(getActivity());

        if (FeatureUtil.isAndroidGo()) {
            getPreferenceScreen().removePreference(findPreference(SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW));
        }

        // Theme entries are built from localized names, values come from the resource array
        ListPreference themePref = findPreference(SettingsHelper.KEY_PREF_THEME);
        List<String> entries = new ArrayList<>();
        // Labels and values pair by index, so prefThemeValues must list its values in the order
        // dark 1, dark 2, light 1, light 2; the third value, for example, is shown as the light
        // label followed by " 1".
        List<String> entryValues = Arrays.asList(mContext.getResources().getStringArray(R.array.prefThemeValues));

        entries.add(mContext.getString(R.string.uiSettings_general_theme_dark) + " 1");
        entries.add(mContext.getString(R.string.uiSettings_general_theme_dark) + " 2");
        entries.add(mContext.getString(R.string.uiSettings_general_theme_light) + " 1");
        entries.add(mContext.getString(R.string.uiSettings_general_theme_light) + " 2");

        themePref.setEntries(entries.toArray(new String[1]));
        themePref.setEntryValues(entryValues.toArray(new String[1]));

        findPreference(SettingsHelper.KEY_PREF_BACKUP).setOnPreferenceClickListener(this);
        findPreference(SettingsHelper.KEY_PREF_RESTORE).setOnPreferenceClickListener(this);

        String message = mContext.getResources().getString(R.string.permission_storage_request);

        mStoragePermissionCallbacks = new PermissionCallbacks(this, PermissionUtil.STORAGE_PERMISSIONS,
                55003, message, new Runnable() {
            @Override
            public void run() {
                // Runs whichever action the tag names; any other tag does nothing.
                if (mStoragePermissionCallbacks.getTag().equals(TAG_BACKUP))
                    backup();
                else if (mStoragePermissionCallbacks.getTag().equals(TAG_RESTORE))
                    restore();
            }
        });


        mAutoSummaryPrefs = new ArrayList<>();
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_LANGUAGE);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_THEME);

        // Draws the first summaries; of the four keys that follow, only the throttle key has its
        // own branch in onPrefChanged.
        for (String pref : mAutoSummaryPrefs)
            onPrefChanged(pref);

        onPrefChanged(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
        onPrefChanged(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION);
        onPrefChanged(SettingsHelper.KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST);
        onPrefChanged(SettingsHelper.KEY_PREF_AUTO_HIBERNATION_THROTTLE);

        mNotificationPref = findPreference(
                SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
        // The notification option starts hidden while automatic action is on;
        // onSharedPreferenceChanged reapplies this rule whenever automatic action changes.
        if (SettingsHelper.i().getAutomaticAction()
            && mNotificationPref != null){
            getPreferenceScreen().removePreference(mNotificationPref);
        }

        mAutoCategory = findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION_CATEGORY);
        // The automatic-action category starts hidden unless the progress window is enabled,
        // matching the add and remove branches in onSharedPreferenceChanged.
        if (!SettingsHelper.i().getShowProgressWindow()){
            getPreferenceScreen().removePreference(mAutoCategory);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed and unregistered in onPause, so edits made while the
        // fragment is paused are not handled here.
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "onPause");
        }
        super.onPause();

        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "onStop");
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "onDestroy");
        }
        // Each dialog is dismissed so none outlives the activity; mRequestLockChanges needs its
        // null check because it exists only once the lock-changes dialog has been built.
        ActivityHelper.dismissDialog(mRequestPowerButtonInstantlyLocks);
        ActivityHelper.dismissDialog(mRequestLockAfterScreenOffTimeout);
        ActivityHelper.dismissDialog(mRequestAccessibilityPermissionDialog);
        if (mRequestLockChanges != null)
            ActivityHelper.dismissDialog(mRequestLockChanges);
        ActivityHelper.dismissDialog(mRequestWriteSettingsPermissionDialog);
        ActivityHelper.dismissDialog(mRequestOverlayPermissionDialog);

        stopBackgroundThread();
    }


    /**
     * Auto-summary keys go to SettingsHelper, the throttle key gets a composed summary, and
     * turning the closing-failure list off deletes all PersistentAppDB records on the background
     * thread; any other key is only logged.
     */
    public void onPrefChanged(String key){
        if (Gtaf.isDebug())
            LogHelper.log("onPrefChanged : " + key);

        Preference pref = findPreference(key);
        if(mAutoSummaryPrefs.contains(key)){
            SettingsHelper.i().updatePreferenceSummary(mContext, pref, key);

        }
        else if ( key.equals(SettingsHelper.KEY_PREF_AUTO_HIBERNATION_THROTTLE)){
            // The summary is the chosen entry's label, a line break, then the notice; with an
            // entry labelled "X" it reads "X\n" plus the notice, and with nothing chosen it starts
            // with the bare line break.
            String summary = "";
            String notice = mContext.getResources().getString(R.string.uiSettings_autoHibernation_throttle_notice);
            if (pref != null){
                ListPreference lp = (ListPreference) pref;
                if (lp.getEntry() != null){
                    summary = lp.getEntry().toString();
                }
            }

            pref.setSummary(summary + "\n" + notice);

        }
        else if ( key.equals(SettingsHelper.KEY_PREF_SHOW_CLOSING_FAILURE_LIST)){
            if (! App.settings().getShowClosingFailureList()){
                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PersistentAppDB.deleteAll();
                    }
                });
            }
        }
    }

     @Override
     public boolean onPreferenceClick(Preference p) {
         String key = p.getKey();

         if (key.equals(SettingsHelper.KEY_PREF_BACKUP)){
             backup();
         }
         else if (key.equals(SettingsHelper.KEY_PREF_RESTORE)){
             restore();
         }
         return false;
     }




     /**
      * Every key except the automatic-action key, including the progress-window key after its own
      * handling, ends in the importPref branch; paths that revert a change or find nothing new
      * return early and skip the closing onPrefChanged.
      */
     @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (Gtaf.isDebug()) {
            LogHelper.log("onSharedPreferenceChanged : " + key);
        }
        if (key.equals(SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW)) {
            boolean showProgress = sharedPreferences.getBoolean(key, false);

            // Turning the progress window on without overlay permission is undone: the dialog asks
            // for the permission, and both the checkbox and the stored value go back to false.
            if (showProgress && !OverlayPermission.hasOverlayPermissionGranted()) {
                mRequestOverlayPermissionDialog.show();
                ((CheckBoxPreference) findPreference(key)).setChecked(false);
                sharedPreferences.edit().putBoolean(key, false).commit();
                return;
            }

            if (!showProgress && getPreferenceScreen().findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION_CATEGORY) != null) {

                if (mAutoCategory != null ){
                    getPreferenceScreen().removePreference(mAutoCategory);
                }

            }
            else if (showProgress && getPreferenceScreen().findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION_CATEGORY) == null) {


                ((CheckBoxPreference) mAutoCategory.findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION)).setChecked(false);
                // When the category reappears its automatic-action box is reset to off in both the
                // checkbox and SettingsHelper, so automatic action never comes back on with it.
                SettingsHelper.i().setAutomaticAction(false);

                if (mAutoCategory != null) {
                    getPreferenceScreen().addPreference(mAutoCategory);
                }

            }

        }

        if (key.equals(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION)) {
            boolean enableAutomaticAction = sharedPreferences.getBoolean(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION, false);

            // Guards against this class's own writes: a failed enable commits false, which brings
            // the key back here with the box false and SettingsHelper still false, so the values
            // match and nothing further runs.
            if (enableAutomaticAction == SettingsHelper.i().getAutomaticAction()){
                return;
            }

            if (enableAutomaticAction) {
                // checkAutoActionConstraints shows the dialog for the first unmet requirement; the
                // option is then reverted in storage and in the checkbox.
                if ( !checkAutoActionConstraints()) {
                    // uncheck the option
                    sharedPreferences.edit().putBoolean(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION, false).commit();
                    ((CheckBoxPreference) getPreferenceScreen().findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION)).setChecked(false);
                    return;
                }
                SettingsHelper.i().setAutomaticAction(true);
                // Activation is requested only after every check has passed and SettingsHelper
                // records the feature as on.
                ServerManager.requestActivation();
            }
            else{
                // Disabling deactivates and clears mLockChangesRequested, so the lock-changes
                // dialog may show again on the next enable.
                if (SettingsHelper.i().getAutomaticAction()){
                    SettingsHelper.i().setAutomaticAction(false);
                    ServerManager.requestDeactivation();
                    mLockChangesRequested = false;
                }

            }



            // Removed while automatic action is on, re-added from mNotificationPref when it is
            // off.
            if (enableAutomaticAction && getPreferenceScreen().findPreference(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION) != null) {

                if (mNotificationPref != null) {
                    getPreferenceScreen().removePreference(mNotificationPref);
                }

            }
            else if (!enableAutomaticAction && getPreferenceScreen().findPreference(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION) == null) {

                if (mNotificationPref != null) {
                    getPreferenceScreen().addPreference(mNotificationPref);
                }

            }
        } else {
            SettingsHelper.i().importPref(key, sharedPreferences);

            if (key.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
                // A sticky event stays available to subscribers that register after it is posted;
                // recreate() then rebuilds the activity at once.
                EventBus.getDefault().postSticky(new RestartAppEvent());
                getActivity().recreate();

            }
            else if (key.equals(SettingsHelper.KEY_PREF_THEME)){
                EventBus.getDefault().postSticky(new RestartAppEvent());
                getActivity().recreate();

            }
            else if (key.equals(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION)){
                if (SettingsHelper.i().getShowNotification()){
                    ServerManager.requestActivation();
                }
                else{
                    ServerManager.requestDeactivation();
                }
            }

        }

        onPrefChanged(key);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.uiSettings_windowTitle));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every request code is handed to EasyPermissions together with the storage callbacks, the
        // only permission callbacks this fragment owns.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mStoragePermissionCallbacks );
    }




    private void backup(){
        // The tag is set before the permission check so that, if permission must be requested
        // first, the callback's Runnable knows to call backup() again.
        mStoragePermissionCallbacks.setTag(TAG_BACKUP);

        if (! checkStoragePermissions())
            return;


        BackupUtil.backup(mContext, getFragmentManager());
    }

    private void restore(){
        // Three gates in order: storage permission, an existing backup (a toast otherwise), then a
        // yes/no confirmation; only "yes" starts the restore.
        mStoragePermissionCallbacks.setTag(TAG_RESTORE);

        if (! checkStoragePermissions())
            return;

        if (!BackupUtil.checkBackupAvailable(mContext)){
            MsgHelper.toastSlow(mContext, R.string.msg_error_backupDataNotFound);
            return;
        }

        int theme = ThemeHelper.getResourceId(getActivity(),  R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme );
        builder.setTitle(mContext.getString(R.string.uiSettings_restore_title));
        builder.setMessage(mContext.getString(R.string.msg_info_confirmRestore));
        builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // After restoring, the Runnable posts a sticky restart event and recreates the
                // activity, the same sequence used for language and theme changes.
                BackupUtil.restore(mContext,getFragmentManager(), new Runnable(){
                    @Override
                    public void run() {
                        EventBus.getDefault().postSticky(new RestartAppEvent());
                        getActivity().recreate();

                    }
                });
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();

    }

    boolean checkStoragePermissions(){
        // When permission is missing it starts the request and returns false so the caller stops;
        // the action can resume through mStoragePermissionCallbacks.
        if (!PermissionUtil.hasStoragePermissionsGranted()) {
            PermissionUtil.requestStoragePermissions(mContext, mStoragePermissionCallbacks);
            return false;
        }
        return true;
    }



    /**
     * Checks requirements in a fixed order (accessibility service, overlay permission when the
     * progress window is on, system-settings write access) and stops at the first unmet one, so
     * one dialog shows per attempt. Once all pass, it shows the lock-changes dialog if needed,
     * then stores and checks the option and marks it on in SettingsHelper.
     */
    private boolean checkAutoActionConstraints() {

        if (!FeatureUtil.isAccessibilityServiceEnabled()) {

            mRequestAccessibilityPermissionDialog.show();
            return false;

        }

        if (Gtaf.isDebug())
            LogHelper.log(TAG, "hasOverlayPermissionGranted()" + OverlayPermission.hasOverlayPermissionGranted());
        if (App.settings().getShowProgressWindow()
                && !OverlayPermission.hasOverlayPermissionGranted()){
            mRequestOverlayPermissionDialog.show();
            return false;
        }

        if (!PermissionManager.canWriteSystemSettings()) {
            mRequestWriteSettingsPermissionDialog.show();
            return false;
        }

        // The lock-changes dialog, if shown, does not block enabling; this method continues either
        // way.
        checkAutoActionConstraintsPostDeviceAdmin();

        mSharedPrefs.edit().putBoolean(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION, true).commit();
        ((CheckBoxPreference) getPreferenceScreen().findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION)).setChecked(true);
        SettingsHelper.i().setAutomaticAction(true);
        return true;

    }

    private boolean checkAutoActionConstraintsPostDeviceAdmin(){
        boolean isLockScreenEnabled = Util.isLockScreenEnabled(mContext);
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "lockScreenEnabled " + isLockScreenEnabled);

        // Shown only with a lock screen enabled and not yet shown in this cycle, and only when the
        // power button still locks instantly, the lock timeout is not enough, or the lock settings
        // were never requested.
        if (isLockScreenEnabled
                && !mLockChangesRequested
                &&
                (!PermissionManager.isPowerButtonInstantlyLocksDeactivated()
                        || !PermissionManager.isLockAfterScreenOffTimeoutEnough()
                        || !SettingsHelper.i().getLockSettingsRequested())) {

            // The first flag covers the power-button setting or a first request, the second the
            // timeout; the Runnable records in SettingsHelper that the lock settings were
            // requested.
            mRequestLockChanges = PermissionManager.createRequestLockChanges(
                    getActivity(),
                    (!PermissionManager.isPowerButtonInstantlyLocksDeactivated()
                    || !SettingsHelper.i().getLockSettingsRequested()),
                    (!PermissionManager.isLockAfterScreenOffTimeoutEnough()), new Runnable() {
                        @Override
                        public void run() {
                            SettingsHelper.i().setLockSettingsRequested(true);
                        }
                    }
            );
            mRequestLockChanges.show();
            mLockChangesRequested = true;
            return true;
        }
        return true;
    }

    /**
     * Any exception is logged; it runs from onCreatePreferences, before any work is posted to the
     * handler.
     */
    private void startBackgroundThread(){
        try {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());

        } catch (Exception ex){
            LogHelper.logx(ex);
        }

    }
    private void stopBackgroundThread(){

        try {

            if (mThread != null) {
                // Check if the installed Android version < 4.3, then use the "quit" method, otherwise use the "quitSafely" method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely lets messages already due run before stopping, so a deletion
                    // already due still runs; quit drops every pending message.
                    mThread.quitSafely();
                }
                else
                {
                    mThread.quit();
                }
                // Clearing the fields makes a second call do nothing.
                mThread = null;
            }
            if (mAsyncHandler != null){
                mAsyncHandler = null;
            }
        } catch (Exception ex){
            LogHelper.logx(ex);
        }
    }

}
