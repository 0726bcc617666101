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
import com.calvetec.root.saver.hibernation.pro.logic.actions.CloseAppsAction;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.tasker.bundle.PluginBundleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        Device.installSampleApps();
    }

    @After
    public void tearDown() {
        Device.reset();
    }

    @Test
    public void appsToHibernateFollowModeListsAndCategories() {
        ExceptionAppDB.add(new AppEntity("com.example.chat"));
        assertEquals(List.of("com.example.maps"), CloseAppsAction.getAppsToHibernate(Device.app()));
        PersistentAppDB.add(new AppEntity("com.example.maps"));
        assertTrue(CloseAppsAction.getAppsToHibernate(Device.app()).isEmpty());
        SettingsHelper.i().setShowClosingFailureList(false);
        assertEquals(List.of("com.example.maps"), CloseAppsAction.getAppsToHibernate(Device.app()));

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
        assertFalse(ServerManager.hasStartConditions());
        Device.enableAccessibilityService(true);
        assertFalse(ServerManager.hasStartConditions());
        SettingsHelper.i().setShowProgressWindow(false);
        assertTrue(ServerManager.hasStartConditions());

        SettingsHelper.i().setAutomaticAction(true);
        assertFalse(ServerManager.isAutoActionActivated());
        assertFalse(SettingsHelper.i().getAutomaticAction());
        SettingsHelper.i().setShowProgressWindow(true);
        Device.allowWriteSettings(false);
        assertFalse(ServerManager.hasSleepConditions());
        Device.allowWriteSettings(true);
        assertTrue(ServerManager.hasSleepConditions());
    }

    @Test
    public void firstRunWritesDefaultsOnce() {
        assertFalse(SettingsHelper.i().getFirstTime());
        assertTrue(SettingsHelper.i().getShowNotification());
        assertEquals("en", SettingsHelper.i().getLanguage());
    }

    @Test
    public void pluginBundleValidation() {
        Bundle bundle = PluginBundleManager.generateBundle(Device.app(), PluginBundleManager.ACTION_HIBERNATE);
        assertTrue(PluginBundleManager.isBundleValid(bundle));
        assertFalse(PluginBundleManager.isBundleValid(null));
        Bundle negative = PluginBundleManager.generateBundle(Device.app(), -1);
        assertFalse(PluginBundleManager.isBundleValid(negative));
        bundle.remove(PluginBundleManager.BUNDLE_EXTRA_INT_VERSION_CODE);
        assertFalse(PluginBundleManager.isBundleValid(bundle));
    }
}
