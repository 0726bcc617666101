/*
 * Drives the settings screen hosted in FragmentWrapperActivity. It checks how preference clicks
 * and value changes reach SettingsHelper, which permission prompts block a setting, and how
 * backup, restore and theme changes affect the main screen. The helpers open and click are also
 * called from ServiceJobsTest. open, click and grantStorage idle the main looper after acting, so
 * callbacks posted by the preference or activity have run before anything is asserted.
 */
package com.calvetec.root.saver.hibernation.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.db.PersistentAppDB;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.ui.FragmentWrapperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Device.installSampleApps();
    }

    @After
    public void tearDown() {
        Device.reset();
    }

    /**
     * Passes the screen id as an extra that FragmentWrapperActivity reads. setup takes the
     * activity through create, start and resume, and the idle lets posted fragment work finish so
     * preferences can be found.
     */
    static ActivityController<FragmentWrapperActivity> open(int screen) {
        Intent intent = new Intent(Device.app(), FragmentWrapperActivity.class).putExtra(FragmentWrapperActivity.KEY_FRAGMENT, screen);
        ActivityController<FragmentWrapperActivity> controller = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
        Device.idle();
        return controller;
    }

    static Preference pref(FragmentWrapperActivity activity, String key) {
        // Casts the fragment in R.id.content to PreferenceFragmentCompat. findPreference returns
        // null when the key is not on the current screen, which the progress window test relies
        // on.
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content)).findPreference(key);
    }

    static void click(FragmentWrapperActivity activity, String key) {
        // performClick runs the preference's own toggle and change handling. The idle afterwards
        // lets any dialog, toast or posted work settle.
        pref(activity, key).performClick();
        Device.idle();
    }

    @Test
    public void settingsScreenShowsAndStoresValues() {
        FragmentWrapperActivity activity = open(FragmentWrapperActivity.FRAGMENT_SETTINGS).get();
        // On a fresh screen the theme summary reads "Light 1" and the notification box starts
        // checked.
        assertEquals("Light 1", pref(activity, SettingsHelper.KEY_PREF_THEME).getSummary().toString());
        assertTrue(((CheckBoxPreference) pref(activity, SettingsHelper.KEY_PREF_SHOW_NOTIFICATION)).isChecked());

        click(activity, SettingsHelper.KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST);
        assertTrue(SettingsHelper.i().getAddNewAppsToCustomList());
        ((ListPreference) pref(activity, SettingsHelper.KEY_PREF_AUTO_HIBERNATION_THROTTLE)).setValue("5min");
        Device.idle();
        assertEquals("5min", SettingsHelper.i().getAutoHibernationThrottle());
        assertTrue(pref(activity, SettingsHelper.KEY_PREF_AUTO_HIBERNATION_THROTTLE).getSummary().toString().startsWith("5 minutes\n"));
    }

    @Test
    public void automaticHibernationChecksPermissionsAndFailureListOffClearsIt() {
        // Accessibility and overlay are satisfied but write settings is denied. Enabling automatic
        // action must therefore show the write-settings message and leave both the checkbox and
        // the stored setting off.
        Device.enableAccessibilityService(true);
        Device.grantOverlay(true);
        Device.allowWriteSettings(false);
        FragmentWrapperActivity activity = open(FragmentWrapperActivity.FRAGMENT_SETTINGS).get();
        click(activity, SettingsHelper.KEY_PREF_AUTOMATIC_ACTION);
        assertEquals(Device.app().getString(R.string.perm_msg_writeSettings), MainScreenTest.dialogMessage());
        assertFalse(((CheckBoxPreference) pref(activity, SettingsHelper.KEY_PREF_AUTOMATIC_ACTION)).isChecked());
        assertFalse(SettingsHelper.i().getAutomaticAction());

        // Clicking the failure list option must empty the persistent list. The wait allows the
        // deletion to land later than the click.
        PersistentAppDB.add(new AppEntity("com.example.chat"));
        click(activity, SettingsHelper.KEY_PREF_SHOW_CLOSING_FAILURE_LIST);
        Device.waitFor(() -> PersistentAppDB.getCount() == 0);
    }

    @Test
    public void progressWindowNeedsOverlayPermission() {
        FragmentWrapperActivity activity = open(FragmentWrapperActivity.FRAGMENT_SETTINGS).get();
        // This class's setup grants no overlay. The first click turns the progress window off,
        // which removes the automatic action category from the screen (pref returns null).
        click(activity, SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW);
        assertFalse(SettingsHelper.i().getShowProgressWindow());
        assertEquals(null, pref(activity, SettingsHelper.KEY_PREF_AUTOMATIC_ACTION_CATEGORY));

        // Turning the window back on is refused with the overlay message, and both the checkbox
        // and the stored setting stay off.
        click(activity, SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW);
        assertEquals(Device.app().getString(R.string.perm_msg_enableOverlayPermission), MainScreenTest.dialogMessage());
        assertFalse(((CheckBoxPreference) pref(activity, SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW)).isChecked());
        assertFalse(SettingsHelper.i().getShowProgressWindow());
    }

    @Test
    public void restoreWithoutBackupSaysSo() {
        // Storage is granted up front, so restore goes straight to looking for a backup. With none
        // written, a toast reports it.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(open(FragmentWrapperActivity.FRAGMENT_SETTINGS).get(), SettingsHelper.KEY_PREF_RESTORE);
        assertEquals(Device.app().getString(R.string.msg_error_backupDataNotFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupAsksForStorageThenRestoreBringsDataBack() {
        FragmentWrapperActivity settings = open(FragmentWrapperActivity.FRAGMENT_SETTINGS).get();
        ExceptionAppDB.add(new AppEntity("com.example.chat"));
        // Storage is not yet granted, so the backup click only requests permission and shows no
        // toast. grantStorage then answers that request and the backup completes.
        click(settings, SettingsHelper.KEY_PREF_BACKUP);
        assertNull(ShadowToast.getTextOfLatestToast());
        grantStorage(settings);
        assertEquals(Device.app().getString(R.string.msg_info_backupDone), ShadowToast.getTextOfLatestToast());

        // The live data is changed after the backup: chat removed, maps added and the failure list
        // switched off. Restoring and confirming must leave chat as the only list entry and the
        // persistent apps panel visible again.
        ExceptionAppDB.delete("com.example.chat");
        ExceptionAppDB.add(new AppEntity("com.example.maps"));
        click(settings, SettingsHelper.KEY_PREF_SHOW_CLOSING_FAILURE_LIST);
        assertFalse(SettingsHelper.i().getShowClosingFailureList());

        click(settings, SettingsHelper.KEY_PREF_RESTORE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        MainActivity main = MainScreenTest.launch();
        assertEquals(java.util.List.of("Chat"), MainScreenTest.names(main, R.id.list));
        assertEquals(View.VISIBLE, main.findViewById(R.id.persistent_apps_panel).getVisibility());
    }

    @Test
    public void backupAfterThePermissionRationaleStillRuns() {
        // The rationale flags route the storage request through an explanatory dialog first.
        // Confirming it must still reach the system request that grantStorage answers, ending in a
        // completed backup.
        for (String permission : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        FragmentWrapperActivity settings = open(FragmentWrapperActivity.FRAGMENT_SETTINGS).get();
        click(settings, SettingsHelper.KEY_PREF_BACKUP);
        assertEquals(Device.app().getString(R.string.permission_storage_request), MainScreenTest.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        grantStorage(settings);
        assertEquals(Device.app().getString(R.string.msg_info_backupDone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeChangeRecreatesTheMainScreenInThatTheme() {
        ActivityController<MainActivity> main = MainScreenTest.start();
        // The main activity is paused and stopped so it sits in the background while the theme
        // changes. After restart and resume, its theme must resolve myIconTint to the dark tint
        // colour.
        main.pause().stop();
        FragmentWrapperActivity settings = open(FragmentWrapperActivity.FRAGMENT_SETTINGS).get();
        ((ListPreference) pref(settings, SettingsHelper.KEY_PREF_THEME)).setValue("dark");
        Device.idle();
        assertEquals("dark", SettingsHelper.i().getTheme());

        main.restart().resume();
        Device.idle();
        android.util.TypedValue tint = new android.util.TypedValue();
        main.get().getTheme().resolveAttribute(R.attr.myIconTint, tint, true);
        assertEquals(Device.app().getColor(R.color.iconTint_dark), tint.data);
    }

    /** The user allows storage access in the system's permission dialog. */
    static void grantStorage(FragmentWrapperActivity activity) {
        // The last permission request must include write storage. Every permission in it is
        // granted in the shadow and reported back as PERMISSION_GRANTED under the same request
        // code. The idle lets the resumed backup post its toast.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(Device.app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Device.idle();
    }
}
