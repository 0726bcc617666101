/*
 * Drives the plug-in's edit screen and fire receiver the way a host automation app would. edit and
 * save build the edit screen from an EDIT_SETTING intent and read back its result after a menu
 * click. fire hands a FIRE_SETTING intent to FireReceiver and reports which service action it
 * started. The tests chain these, feeding a bundle produced by save back into edit or fire.
 */
package com.calvetec.root.saver.hibernation.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import com.calvetec.root.saver.hibernation.pro.logic.AppService;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.tasker.bundle.PluginBundleManager;
import com.calvetec.root.saver.hibernation.pro.tasker.receiver.FireReceiver;
import com.calvetec.root.saver.hibernation.pro.tasker.ui.EditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TaskerPluginTest {
    /**
     * These are the plug-in protocol's extra keys: one for the saved bundle and one for the short
     * text the host shows for the setting.
     */
    static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    /**
     * These are menu item ids for clickMenuItem; the tests depend on the edit screen treating 1 as
     * Done and 2 as Cancel.
     */
    static final int MENU_DONE = 1;
    static final int MENU_CANCEL = 2;

    @After
    public void tearDown() {
        Device.reset();
    }

    static EditActivity edit(Bundle saved) {
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING");
        if (saved != null) intent.putExtra(EXTRA_BUNDLE, saved);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    static Intent save(int radioId) {
        // Each save starts from a fresh screen with no prior bundle, so its result depends only on
        // the radio button clicked.
        EditActivity activity = edit(null);
        ((RadioButton) activity.findViewById(radioId)).performClick();
        shadowOf(activity).clickMenuItem(MENU_DONE);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    static String fire(Bundle bundle) {
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").putExtra(EXTRA_BUNDLE, bundle);
        new FireReceiver().onReceive(Device.app(), intent);
        Device.idle();
        // getNextStartedService consumes the intent it returns, so each fire call sees only the
        // service its own receiver call started; null means no service was started.
        Intent service = shadowOf(Device.app()).getNextStartedService();
        return service == null ? null : service.getAction();
    }

    @Test
    public void editScreenSavesTheActionAndItsBlurb() {
        Intent result = save(R.id.radio_hibernate);
        Bundle bundle = result.getBundleExtra(EXTRA_BUNDLE);
        assertTrue(PluginBundleManager.isBundleValid(bundle));
        assertEquals("Hibernate", result.getStringExtra(EXTRA_BLURB));

        EditActivity again = edit(bundle);
        assertTrue(((RadioButton) again.findViewById(R.id.radio_hibernate)).isChecked());
        assertEquals("Hibernate and sleep", save(R.id.radio_hibernateAndSleep).getStringExtra(EXTRA_BLURB));
    }

    @Test
    public void cancelReturnsNoResult() {
        EditActivity activity = edit(null);
        shadowOf(activity).clickMenuItem(MENU_CANCEL);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void fireReceiverStartsTheSavedAction() {
        Bundle hibernate = save(R.id.radio_hibernate).getBundleExtra(EXTRA_BUNDLE);
        Bundle sleep = save(R.id.radio_hibernateAndSleep).getBundleExtra(EXTRA_BUNDLE);

        assertEquals(AppService.ACTION_HIBERNATE, fire(hibernate));
        assertEquals(AppService.ACTION_HIBERNATE_THEN_SLEEP, fire(sleep));
        // After this, the same saved bundle starts a different action, so the receiver chooses the
        // action when it fires, from the current setting, not when the bundle is saved.
        SettingsHelper.i().setShowProgressWindow(false);
        assertEquals(AppService.ACTION_HIBERNATE, fire(sleep));

        // An unknown extra key must make the receiver start no service.
        hibernate.putString("extra", "x");
        assertNull(fire(hibernate));
    }
}
