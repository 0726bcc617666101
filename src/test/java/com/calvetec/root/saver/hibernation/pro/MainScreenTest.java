package com.calvetec.root.saver.hibernation.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Device.installSampleApps();
    }

    @After
    public void tearDown() {
        Device.reset();
    }

    static MainActivity launch() {
        return start().get();
    }

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Device.idle();
        return controller;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int rows(MainActivity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void startShowsListsAndRam() {
        MainActivity activity = launch();

        assertEquals("2", text(activity, R.id.running_apps_count));
        assertEquals("1", text(activity, R.id.hibernated_apps_count));
        assertEquals(activity.getString(R.string.uiMain_whitelist_apps), text(activity, R.id.applist_title));
        assertTrue(text(activity, R.id.total_ram).startsWith("4"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.persistent_apps_panel).getVisibility());
    }
}
