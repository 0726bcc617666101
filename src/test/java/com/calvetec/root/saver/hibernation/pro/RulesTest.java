/*
 * Exercises the app's rule logic under Robolectric without driving its screens. It covers which
 * packages the close action selects from the exception, persistent and custom lists and the mode
 * switches, and when the server may start or run its automatic and sleep paths. It also covers
 * first-run defaults, plugin bundle validation, cursor closing in list lookups, the repeatability
 * of the system-app list and listener removal during dismissal. Each test starts after
 * Device.installSampleApps() and ends with Device.reset(), so settings and list contents written
 * in one test are not meant to carry into the next.
 */
package com.calvetec.root.saver.hibernation.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.CustomAppDB;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.db.PersistentAppDB;
import com.calvetec.root.saver.hibernation.pro.logic.ServerManager;
import com.calvetec.root.saver.hibernation.pro.logic.SystemUtil;
import com.calvetec.root.saver.hibernation.pro.logic.actions.CloseAppsAction;
import com.calvetec.root.saver.hibernation.pro.prefs.ActionParamsDialog;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.tasker.bundle.PluginBundleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        // Runs before every test, so each assertion on package names starts from the same set of
        // packages.
        Device.installSampleApps();
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so databases and settings changed here do
        // not leak into later tests.
        Device.reset();
    }

    @Test
    public void appsToHibernateFollowModeListsAndCategories() {
        // With chat in the exception list the result narrows to maps alone, so exactly one package
        // is expected.
        ExceptionAppDB.add(new AppEntity("com.example.chat"));
        assertEquals(List.of("com.example.maps"), CloseAppsAction.getAppsToHibernate(Device.app()));
        // Adding maps to the persistent list empties the result while the closing failure list
        // setting is on. Turning that setting off on the next lines brings maps back.
        PersistentAppDB.add(new AppEntity("com.example.maps"));
        assertTrue(CloseAppsAction.getAppsToHibernate(Device.app()).isEmpty());
        SettingsHelper.i().setShowClosingFailureList(false);
        assertEquals(List.of("com.example.maps"), CloseAppsAction.getAppsToHibernate(Device.app()));

        // With close-all off the custom list is the source. Of the four packages added, only maps
        // comes back while user apps are selected, and only clock after switching to system apps.
        // By this point the persistent entry for maps is also expected to be gone.
        SettingsHelper.i().setCloseAll(false);
        for (String pkg : new String[]{"com.example.maps", "com.example.notes", "com.example.clock", "com.android.settings"}) {
            CustomAppDB.add(new AppEntity(pkg));
        }
        assertEquals(List.of("com.example.maps"), CloseAppsAction.getAppsToHibernate(Device.app()));
        assertFalse(PersistentAppDB.exists("com.example.maps"));
        SettingsHelper.i().setCloseSystemApps(true);
        SettingsHelper.i().setCloseUserApps(false);
        assertEquals(List.of("com.example.clock"), CloseAppsAction.getAppsToHibernate(Device.app()));
    }

    @Test
    public void startAndAutomaticConditions() {
        // Start conditions depend on both the accessibility service and the progress window
        // setting. With the service enabled but the progress window still on, the check stays
        // false, and it turns true only once the window is switched off.
        assertFalse(ServerManager.hasStartConditions());
        Device.enableAccessibilityService(true);
        assertFalse(ServerManager.hasStartConditions());
        SettingsHelper.i().setShowProgressWindow(false);
        assertTrue(ServerManager.hasStartConditions());

        // Requesting automatic action here does not stick: both the activation check and the
        // stored setting are expected to read false afterwards.
        SettingsHelper.i().setAutomaticAction(true);
        assertFalse(ServerManager.isAutoActionActivated());
        assertFalse(SettingsHelper.i().getAutomaticAction());
        SettingsHelper.i().setShowProgressWindow(true);
        // Sleep conditions follow the write-settings permission, checked with the progress window
        // switched back on.
        Device.allowWriteSettings(false);
        assertFalse(ServerManager.hasSleepConditions());
        Device.allowWriteSettings(true);
        assertTrue(ServerManager.hasSleepConditions());
    }

    @Test
    public void firstRunWritesDefaultsOnce() {
        // Nothing is written before these reads, so they check the state left by the first run:
        // the first-time flag already cleared, notification on and language "en".
        assertFalse(SettingsHelper.i().getFirstTime());
        assertTrue(SettingsHelper.i().getShowNotification());
        assertEquals("en", SettingsHelper.i().getLanguage());
    }

    @Test
    public void pluginBundleValidation() {
        // A bundle built for the hibernate action passes. Null, a bundle built with action -1 and
        // a valid bundle stripped of its version code each fail.
        Bundle bundle = PluginBundleManager.generateBundle(Device.app(), PluginBundleManager.ACTION_HIBERNATE);
        assertTrue(PluginBundleManager.isBundleValid(bundle));
        assertFalse(PluginBundleManager.isBundleValid(null));
        Bundle negative = PluginBundleManager.generateBundle(Device.app(), -1);
        assertFalse(PluginBundleManager.isBundleValid(negative));
        bundle.remove(PluginBundleManager.BUNDLE_EXTRA_INT_VERSION_CODE);
        assertFalse(PluginBundleManager.isBundleValid(bundle));
    }

    @Test
    public void listLookupsCloseTheirCursors() {
        AppEntity chat = new AppEntity("com.example.chat");
        CustomAppDB.add(chat);
        ExceptionAppDB.add(chat);
        PersistentAppDB.add(chat);
        // Resetting the close-guard record after the inserts limits the check to the lookups
        // below. An empty error list at the end means each getAll, getOne and getOneByPackage call
        // released its resources.
        ShadowCloseGuard.reset();
        // Each line chains getAll into getOne by id, so both query paths run on all three tables.
        assertEquals("com.example.chat", CustomAppDB.getOne(CustomAppDB.getAll().get(0).getId()).getPackage());
        assertEquals("com.example.chat", ExceptionAppDB.getOne(ExceptionAppDB.getAll().get(0).getId()).getPackage());
        assertEquals("com.example.chat", PersistentAppDB.getOne(PersistentAppDB.getAll().get(0).getId()).getPackage());
        assertTrue(CustomAppDB.getOneByPackage("com.example.chat") != null && ExceptionAppDB.getOneByPackage("com.example.chat") != null
                && PersistentAppDB.getOneByPackage("com.example.chat") != null);
        assertEquals(List.of(), ShadowCloseGuard.getErrors());
    }

    @Test
    public void systemAppsWithTheDefaultIconAreListedAlikeOnEveryCall() {
        // Two calls with the same arguments must give equal lists, order included, since
        // List.equals compares element by element.
        List<String> first = SystemUtil.getSystemApps(Device.app(), false);
        assertEquals(first, SystemUtil.getSystemApps(Device.app(), false));
    }

    @Test
    public void dismissListenerMayRemoveItself() {
        final ActionParamsDialog dialog = new ActionParamsDialog();
        // A one-slot array holds the count because the anonymous listener can only capture
        // effectively final locals.
        final int[] calls = new int[1];
        dialog.addListener(new ActionParamsDialog.Listener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialogInterface) {
                calls[0]++;
                // The listener removes itself while the dialog is still notifying listeners. The
                // assertions expect this listener to run once, with no exception, and two
                // listeners to remain.
                dialog.removeListener(this);
            }
        });
        dialog.addListener(new ActionParamsDialog.Listener());
        dialog.addListener(new ActionParamsDialog.Listener());
        dialog.notifyOnDismissListenerListeners(null);
        assertEquals(1, calls[0]);
        assertEquals(2, dialog.count());
    }
}
