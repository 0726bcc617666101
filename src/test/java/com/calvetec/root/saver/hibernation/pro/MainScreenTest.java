/*
 * Tests MainActivity under Robolectric against the sample apps that Device installs, and supplies
 * helpers that HibernationTest reuses. start and listsLoaded wait for the asynchronous list
 * loading, signalled by the toolbar progress hiding. Small helpers read counts, list rows and
 * dialog messages, drive context menus and tick apps in the picker dialog. Tests cover the list
 * contents and RAM figure, the exception and custom lists of each mode, the buttons and long-press
 * menus on rows, the failed-to-close panel, remembered section toggles, the toolbar menu, dialogs
 * opened by intents asking for permission checks, and how the adapters report changes.
 */
package com.calvetec.root.saver.hibernation.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.CustomAppDB;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.db.PersistentAppDB;
import com.calvetec.root.saver.hibernation.pro.logic.AppService;
import com.calvetec.root.saver.hibernation.pro.main.HibernatedAppsAdapter;
import com.calvetec.root.saver.hibernation.pro.main.TargetAppsAdapter;
import com.calvetec.root.saver.hibernation.pro.model.TargetAppEntry;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.ui.FragmentWrapperActivity;
import com.calvetec.root.saver.hibernation.pro.ui.listDialog.DefaultListDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // Chat and Maps running user apps, Notes a stopped user app, Clock and Settings system
        // apps, and 4 GB of total memory; Device.reset removes them after each test.
        Device.installSampleApps();
    }

    @After
    public void tearDown() {
        Device.reset();
    }

    static MainActivity launch() {
        // For tests that need only the activity and never drive its lifecycle afterwards.
        return start().get();
    }

    static ActivityController<MainActivity> start() {
        // setup runs create, start and resume; the counts and lists are only final once
        // listsLoaded returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        listsLoaded(controller.get());
        return controller;
    }

    /** Waits until the lists' loading tasks are done: the toolbar's progress hides then. */
    static void listsLoaded(MainActivity activity) {
        // Idling first lets the loading that the activity posted get under way before the wait
        // starts polling.
        Device.idle();
        Device.waitFor(() -> activity.findViewById(R.id.action_progress).getVisibility() == View.GONE);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int rows(MainActivity activity, int listId) {
        // Counts every item of the adapter, including rows that are not laid out; names, by
        // contrast, sees only laid-out rows.
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    static View row(MainActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // A holder exists only once the RecyclerView has laid out that position, so the wait
        // avoids a null view.
        Device.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> names(MainActivity activity, int listId) {
        List<String> names = new java.util.ArrayList<>();
        RecyclerView list = activity.findViewById(listId);
        // Only attached child views are read, in layout order, so rows that have not been laid out
        // are missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    /** A long press on a row, then a tap on the menu item. */
    static void longPressMenu(MainActivity activity, View row, int itemId) {
        // Builds the context menu as a long press would, so the row's own menu code fills it in.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row.createContextMenu(menu);
        // A hidden item fails the test here rather than being triggered regardless.
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        // Idling lets any work posted by the menu handler run before the caller checks results.
        Device.idle();
    }

    static String dialogMessage() {
        // Takes the most recently created dialog, which must still be showing, and reads the
        // platform message field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static ListView findList(View view) {
        // Depth-first search in child order; returns the first ListView reached, or null when the
        // tree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startShowsListsAndRam() {
        MainActivity activity = launch();

        // Two running user apps (Notes is stopped, and Clock and Settings are system apps) and one
        // hibernated app (Notes).
        assertEquals("2", text(activity, R.id.running_apps_count));
        assertEquals("1", text(activity, R.id.hibernated_apps_count));
        assertEquals(List.of("Chat", "Maps"), names(activity, R.id.running_apps_list));
        assertEquals(activity.getString(R.string.uiMain_whitelist_apps), text(activity, R.id.applist_title));
        // Only the first character is checked, matching the 4 GB of memory set up by Device.
        assertTrue(text(activity, R.id.total_ram).startsWith("4"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.persistent_apps_panel).getVisibility());
        // The bottom ad container is expected to stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container_bottom).getVisibility());
    }

    @Test
    public void pickerAddsTickedAppsToTheListOfTheMode() {
        MainActivity activity = launch();
        // In the default mode the picked apps go to the exception list; Chat was running, so the
        // running count drops from 2 to 1, while Notes was not running.
        pick(activity, "Chat", "Notes");
        Device.waitFor(() -> rows(activity, R.id.list) == 2);
        assertTrue(ExceptionAppDB.exists("com.example.chat"));
        Device.waitFor(() -> "1".equals(text(activity, R.id.running_apps_count)));

        // Switching to selected-apps mode shows the custom list, empty at first, under its own
        // title.
        activity.findViewById(R.id.radio_selected_apps).performClick();
        Device.waitFor(() -> rows(activity, R.id.list) == 0);
        assertEquals(activity.getString(R.string.uiMain_customList), text(activity, R.id.applist_title));
        pick(activity, "Maps");
        Device.waitFor(() -> rows(activity, R.id.list) == 1);
        assertTrue(CustomAppDB.exists("com.example.maps"));
        // Choosing selected-apps mode is expected to turn off the close-all setting.
        assertFalse(SettingsHelper.i().getCloseAll());
    }

    void pick(MainActivity activity, String... labels) {
        // The add button opens the picker as a DialogFragment, found through its tag.
        activity.findViewById(R.id.add).performClick();
        Device.idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DefaultListDialog.TAG);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        for (String label : labels) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // getView builds a fresh item view for each index just to read its title; every
                // label is compared against every item, and each match is ticked.
                View item = list.getAdapter().getView(i, null, list);
                if (label.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                    list.performItemClick(item, i, i);
                }
            }
        }
        // Nothing is saved until the positive button confirms the picker.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    @Test
    public void longPressOnTargetRowRemovesIt() {
        // Chat is put in the exception database before launch, so the target list starts with one
        // row and the running count with 1.
        ExceptionAppDB.add(new AppEntity("com.example.chat"));
        MainActivity activity = launch();
        assertEquals(1, rows(activity, R.id.list));

        longPressMenu(activity, row(activity, R.id.list, 0), R.id.action_remove);
        // Once Chat is removed from the exceptions, it counts as running again, bringing the count
        // back to 2.
        Device.waitFor(() -> "2".equals(text(activity, R.id.running_apps_count)));
        assertEquals(0, rows(activity, R.id.list));
        assertFalse(ExceptionAppDB.exists("com.example.chat"));
    }

    @Test
    public void runningRowHibernatesOpensAppInfoAndTakesMenuActions() {
        Device.grantOverlay(true);
        // Both permissions are set before launch, so the row buttons run with overlay and
        // accessibility available.
        Device.enableAccessibilityService(true);
        MainActivity activity = launch();
        View chat = row(activity, R.id.running_apps_list, 0);

        chat.findViewById(R.id.hibernate_app).performClick();
        Device.idle();
        // The hibernate button only queues a start of AppService, carrying ACTION_HIBERNATE and a
        // one-package list.
        Intent service = shadowOf(Device.app()).getNextStartedService();
        assertEquals(AppService.ACTION_HIBERNATE, service.getAction());
        assertEquals(List.of("com.example.chat"), service.getStringArrayListExtra(AppService.ARG_APPS));

        chat.findViewById(R.id.show_app_info).performClick();
        Intent page = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        // App info opens the system App-info page for the row's package through a package: URI.
        assertEquals("package:com.example.chat", page.getDataString());

        longPressMenu(activity, chat, R.id.action_hibernate);
        // After the menu's Hibernate the lists reload, so the test waits before taking row 1
        // (Maps).
        listsLoaded(activity);
        longPressMenu(activity, row(activity, R.id.running_apps_list, 1), R.id.action_add_exception);
        Device.waitFor(() -> "1".equals(text(activity, R.id.running_apps_count)));
        // The test expects the menu's Hibernate to leave Chat in the custom database and Add
        // exception to put Maps in the exception database.
        assertTrue(CustomAppDB.exists("com.example.chat"));
        assertTrue(ExceptionAppDB.exists("com.example.maps"));
    }

    @Test
    public void hibernatedRowLaunchesOnlyLaunchableApps() {
        MainActivity activity = launch();
        View notes = row(activity, R.id.hibernated_apps_list, 0);
        // Notes has no launcher activity yet, so its start button is disabled.
        assertFalse(notes.findViewById(R.id.start_app).isEnabled());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.notes";
        info.activityInfo.name = "com.example.notes.Main";
        // Registers a launcher activity for Notes; a new activity is started so that its rows are
        // bound with the launcher entry now resolvable.
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(launcher, info);
        ActivityController<MainActivity> again = start();
        notes = row(again.get(), R.id.hibernated_apps_list, 0);
        assertTrue(notes.findViewById(R.id.start_app).isEnabled());
        // Drains earlier starts so that the next started activity must be the launch of Notes.
        Device.startedActivities();
        notes.findViewById(R.id.start_app).performClick();
        assertEquals("com.example.notes", shadowOf(Device.app()).getNextStartedActivity().getComponent().getPackageName());

        longPressMenu(again.get(), notes, R.id.action_add_exception);
        // Adding a hibernated app as an exception takes it out of the hibernated list.
        Device.waitFor(() -> rows(again.get(), R.id.hibernated_apps_list) == 0);
    }

    @Test
    public void failedToCloseRowsAndPanel() {
        Device.grantOverlay(true);
        Device.enableAccessibilityService(true);
        PersistentAppDB.add(new AppEntity("com.example.chat"));
        PersistentAppDB.add(new AppEntity("com.example.maps"));
        MainActivity activity = launch();
        // The failed-to-close panel is toggled open before its rows are read.
        activity.findViewById(R.id.toggle_persistent_list).performClick();
        Device.idle();
        assertEquals(2, rows(activity, R.id.persistent_apps_list));

        longPressMenu(activity, row(activity, R.id.persistent_apps_list, 0), R.id.action_add_exception);
        Device.waitFor(() -> rows(activity, R.id.persistent_apps_list) == 1);
        assertTrue(ExceptionAppDB.exists("com.example.chat"));

        // The row's hibernate button queues a service start for Maps and removes Maps from the
        // failed list.
        row(activity, R.id.persistent_apps_list, 0).findViewById(R.id.hibernate_app).performClick();
        Device.idle();
        assertEquals(List.of("com.example.maps"), shadowOf(Device.app()).getNextStartedService().getStringArrayListExtra(AppService.ARG_APPS));
        assertFalse(PersistentAppDB.exists("com.example.maps"));

        // Maps is added back so that the close-all button has something to send.
        PersistentAppDB.add(new AppEntity("com.example.maps"));
        activity.findViewById(R.id.close_persistent_apps).performClick();
        // Polled with peek so the queued start stays in place for the assertion below.
        Device.waitFor(() -> shadowOf(Device.app()).peekNextStartedService() != null);
        assertEquals(List.of("com.example.maps"), shadowOf(Device.app()).getNextStartedService().getStringArrayListExtra(AppService.ARG_APPS));

        PersistentAppDB.add(new AppEntity("com.example.maps"));
        activity.findViewById(R.id.clear_persistent_list).performClick();
        // Clearing must empty both the database and the list shown.
        Device.waitFor(() -> PersistentAppDB.getCount() == 0 && rows(activity, R.id.persistent_apps_list) == 0);
    }

    @Test
    public void sectionToggleIsRemembered() {
        MainActivity activity = launch();
        activity.findViewById(R.id.toggle_running_list).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.running_list_content).getVisibility());
        // A fresh launch also starts with the section collapsed, so the toggle state is stored,
        // not only applied to the open view.
        assertEquals(View.GONE, launch().findViewById(R.id.running_list_content).getVisibility());
        // The toggle touches only its own section.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hibernated_list_content).getVisibility());
    }

    @Test
    public void userAppsSwitchOffEmptiesTheLists() {
        MainActivity activity = launch();
        activity.findViewById(R.id.user_apps).performClick();
        // With user apps off, none of the sample apps counts as running, since the only running
        // ones are user apps; the choice is saved in SettingsHelper.
        Device.waitFor(() -> "0".equals(text(activity, R.id.running_apps_count)));
        assertFalse(SettingsHelper.i().getCloseUserApps());
    }

    @Test
    public void menuOpensSettingsAboutAndHelp() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentWrapperActivity.class.getName(), settings.getComponent().getClassName());
        // The Settings and About entries open the same wrapper activity, told apart by the
        // KEY_FRAGMENT extra (1 and 2).
        assertEquals(1, settings.getIntExtra(FragmentWrapperActivity.KEY_FRAGMENT, 0));
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra(FragmentWrapperActivity.KEY_FRAGMENT, 0));

        shadowOf(activity).clickMenuItem(R.id.action_help);
        Device.idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertNotNull(help.findViewById(R.id.help_text));
    }

    @Test
    public void intentsAskingForAChecksShowTheirDialog() {
        Intent intent = new Intent(Device.app(), MainActivity.class).setAction(MainActivity.ACTION_CHECK_START_PERMISSIONS);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Nothing is granted yet, so the start check asks for the accessibility service first.
        assertEquals(Device.app().getString(R.string.perm_msg_enableAccessibility), dialogMessage());

        Device.enableAccessibilityService(true);
        Device.grantOverlay(true);
        // Accessibility and overlay are on but writing settings is refused, so the sleep check
        // asks only for that permission.
        Device.allowWriteSettings(false);
        ActivityController<MainActivity> main = start();
        main.newIntent(new Intent(MainActivity.ACTION_CHECK_SLEEP_PERMISSIONS));
        assertEquals(Device.app().getString(R.string.perm_msg_writeSettings), dialogMessage());
        main.newIntent(new Intent(MainActivity.ACTION_ACCESSIBILITY_ERROR));
        // Only the start of the message is checked, since more text may follow the stock error
        // text.
        assertTrue(dialogMessage().startsWith(Device.app().getString(R.string.msg_error_accessibilityServiceError)));
    }

    @Test
    public void listAdaptersKeepTheGivenListAndReportEveryChange() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).get();
        HibernatedAppsAdapter hibernated = new HibernatedAppsAdapter(activity);
        TargetAppsAdapter targets = new TargetAppsAdapter(activity);
        final int[] changes = new int[1];
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        hibernated.registerAdapterDataObserver(observer);
        targets.registerAdapterDataObserver(observer);

        List<String> pkgs = new ArrayList<>(List.of("com.example.notes"));
        hibernated.setData(pkgs);
        hibernated.setData(pkgs);
        // Passing the same list twice leaves one item: the data is replaced, not appended.
        assertEquals(1, hibernated.getItemCount());
        List<TargetAppEntry> entries = new ArrayList<>(List.of(new TargetAppEntry()));
        targets.setData(entries);
        targets.setData(entries);
        assertEquals(1, targets.getItemCount());
        hibernated.setData(null);
        targets.setData(null);
        assertEquals(0, hibernated.getItemCount() + targets.getItemCount());
        // Six setData calls give six onChanged calls, so every call notifies, even when the list
        // passed is the same or null.
        assertEquals(6, changes[0]);
    }
}
