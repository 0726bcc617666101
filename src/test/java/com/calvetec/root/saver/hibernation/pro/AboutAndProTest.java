package com.calvetec.root.saver.hibernation.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.ui.FragmentWrapperActivity;
import com.tafayor.taflib.helpers.PaidStore;
import com.tafayor.taflib.ui.windows.WebDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAndProTest {

    @Before
    public void setUp() {
        Device.installSampleApps();
    }

    @After
    public void tearDown() {
        PaidStore.uninstall();
        Device.reset();
    }

    static void acceptProDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Device.app().getString(R.string.pro_proFeatureDialog_proFeatureMsg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    @Test
    public void systemAppsSwitchOffersUpgradeThatStaysUnpaid() {
        MainActivity activity = MainScreenTest.launch();
        SwitchCompat system = activity.findViewById(R.id.system_apps);
        system.performClick();
        acceptProDialog();

        assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isPro());
        assertFalse(system.isChecked());
        assertFalse(SettingsHelper.i().getCloseSystemApps());
    }

    @Test
    public void paidStoreMakesTheSystemAppsSwitchWork() {
        shadowOf(Device.app().getPackageManager()).setApplicationIcon("com.example.clock", new ColorDrawable(0xff00ff00));
        PaidStore.install();
        MainActivity activity = MainScreenTest.launch();
        SwitchCompat system = activity.findViewById(R.id.system_apps);
        system.performClick();
        acceptProDialog();
        assertTrue(App.isPro());

        system.performClick();
        Device.waitFor(() -> "3".equals(MainScreenTest.text(activity, R.id.running_apps_count)));
        assertTrue(system.isChecked());
    }

    @Test
    public void aboutScreenActions() {
        FragmentWrapperActivity about = SettingsTest.open(FragmentWrapperActivity.FRAGMENT_ABOUT).get();
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.gdpr).getVisibility());

        about.findViewById(R.id.contact_us).performClick();
        Intent chooser = shadowOf(Device.app()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + App.VENDOR_EMAIL, mail.getDataString());

        about.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=" + Device.app().getPackageName(), shadowOf(Device.app()).getNextStartedActivity().getDataString());

        about.findViewById(R.id.show_legal_notices).performClick();
        Device.idle();
        WebDialog legal = (WebDialog) about.getSupportFragmentManager().findFragmentByTag(WebDialog.TAG);
        assertEquals("file:///android_asset/licenses.html", legal.getUrl());
        assertTrue(legal.getDialog().isShowing());

        about.findViewById(R.id.upgrade).performClick();
        assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isPro());
    }

    @Test
    public void systemAppsScreenListsRunningSystemAppsAndOpensAppInfo() {
        shadowOf(Device.app().getPackageManager()).setApplicationIcon("com.example.clock", new ColorDrawable(0xff00ff00));
        FragmentWrapperActivity screen = SettingsTest.open(FragmentWrapperActivity.FRAGMENT_SYSTEM_APPS).get();
        Device.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.running_apps_list)).getChildCount() == 1);
        View clock = ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.running_apps_list)).getChildAt(0);
        assertEquals("Clock", ((TextView) clock.findViewById(R.id.app_name)).getText().toString());
        clock.performClick();
        assertEquals("package:com.example.clock", shadowOf(Device.app()).getNextStartedActivity().getDataString());
    }
}
