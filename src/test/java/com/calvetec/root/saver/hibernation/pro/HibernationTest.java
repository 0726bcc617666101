/*
 * Drives whole hibernation runs of the app under Robolectric. Before each test, the Device helpers
 * install the sample apps, grant the overlay and connect the accessibility service. A run is
 * started from the main screen's Start button, from a bare action or from ServerManager, and the
 * started services are handed to AppService. Each App-info page the app opens is answered with a
 * fake Settings window whose Force stop button records the package. The tests then check stop
 * flags, the progress overlay, the failed-to-close list, cancelling and the screen timeout around
 * sleep, and Device.reset clears the app's singletons after each test.
 */
package com.calvetec.root.saver.hibernation.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.View;

import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.db.PersistentAppDB;
import com.calvetec.root.saver.hibernation.pro.logic.AppAccessibilityService389;
import com.calvetec.root.saver.hibernation.pro.logic.AppService;
import com.calvetec.root.saver.hibernation.pro.logic.ServerManager;
import com.calvetec.root.saver.hibernation.pro.logic.actions.ActionManager;
import com.calvetec.root.saver.hibernation.pro.logic.actions.CloseAppsAction;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.tafayor.uitasks.UiTaskManager;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HibernationTest {
    /**
     * The connected service, built fresh for each test; every fake window reaches the app through
     * its onAccessibilityEvent.
     */
    AppAccessibilityService389 mService;
    /**
     * Packages whose Force stop button the app clicked, in click order; filled by the listener of
     * Device.appInfoPage.
     */
    List<String> mStopped = new ArrayList<>();

    @Before
    public void setUp() {
        Device.installSampleApps();
        Device.grantOverlay(true);
        mService = Device.connectAccessibilityService();
        Device.idle();
        // Drains activities started during setup, so nextAppInfoPage later sees only pages opened
        // by the test itself.
        Device.startedActivities();
    }

    @After
    public void tearDown() {
        Device.reset();
    }

    /**
     * Polls until the app opens an App-info page and returns its package; each poll drains every
     * started activity, so other started intents are lost. The one-element array lets the lambda
     * hand the result out.
     */
    String awaitPage() {
        final String[] page = new String[1];
        Device.waitFor(() -> (page[0] = Device.nextAppInfoPage()) != null);
        return page[0];
    }

    /**
     * Shows an enabled Force stop page, waits until the app clicks it (the listener then marks the
     * package stopped), then shows the OK dialog so the app can confirm and go on to the next app.
     */
    void forceStop(String pkg) {
        Device.showWindow(mService, Device.appInfoPage(pkg, true, mStopped));
        Device.waitFor(() -> mStopped.contains(pkg));
        Device.showWindow(mService, Device.confirmDialog());
    }

    /**
     * The app's overlay is recognised by holding either the progress donut or the dimming title;
     * null once it has been removed from the window manager.
     */
    View overlay() {
        ShadowWindowManagerImpl wm = Shadow.extract(mService.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view.findViewById(R.id.progress) != null || view.findViewById(R.id.dimming_title) != null) return view;
        }
        return null;
    }

    ActivityController<MainActivity> pressStart() {
        ActivityController<MainActivity> controller = MainScreenTest.start();
        controller.get().findViewById(R.id.start).performClick();
        Device.idle();
        // The click only queues a service start; this hands it to AppService so the run actually
        // begins.
        Device.runStartedServices();
        return controller;
    }

    @Test
    public void startButtonHibernatesRunningAppsThroughAppInfo() throws Exception {
        ActivityController<MainActivity> controller = pressStart();

        assertEquals("com.example.chat", awaitPage());
        forceStop("com.example.chat");
        assertEquals("com.example.maps", awaitPage());
        DonutProgress progress = overlay().findViewById(R.id.progress);
        // Chat is done and three pages are expected in all, so 1 of 3 gives 33%.
        assertEquals("33%", progress.getText());
        forceStop("com.example.maps");
        assertEquals("com.android.settings", awaitPage());
        forceStop("com.android.settings");
        // The clock steps 200 ms per round so that delayed removal of the overlay falls due.
        Device.waitFor(() -> overlay() == null, 200);

        assertTrue(Device.isStopped("com.example.chat"));
        assertTrue(Device.isStopped("com.example.maps"));
        // Pausing and resuming makes the activity reload its lists, and listsLoaded waits for that
        // to finish.
        controller.pause().resume();
        MainScreenTest.listsLoaded(controller.get());
        assertEquals(3, MainScreenTest.rows(controller.get(), R.id.hibernated_apps_list));
        assertEquals("0", MainScreenTest.text(controller.get(), R.id.running_apps_count));
    }

    @Test
    public void appWhosePageHasNoButtonLandsInFailedList() throws Exception {
        ActivityController<MainActivity> controller = pressStart();
        assertEquals("com.example.chat", awaitPage());
        // A Settings window with no button: the app cannot find Force stop on it.
        AccessibilityNodeInfo blank = AccessibilityNodeInfo.obtain();
        blank.setPackageName("com.android.settings");
        Device.showWindow(mService, blank);
        // Moving the clock past STEP_TIMEOUT lets the step for chat time out, so the run moves on
        // to maps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UiTaskManager.STEP_TIMEOUT + 100));
        assertEquals("com.example.maps", awaitPage());
        forceStop("com.example.maps");
        assertEquals("com.android.settings", awaitPage());
        forceStop("com.android.settings");
        Device.waitFor(() -> overlay() == null, 200);

        assertFalse(Device.isStopped("com.example.chat"));
        controller.pause().resume();
        // Chat failed to close, so after the reload it is expected as the only row of the
        // failed-to-close list; polled because reloading is asynchronous.
        Device.waitFor(() -> MainScreenTest.rows(controller.get(), R.id.persistent_apps_list) == 1);
    }

    /** One run of the action whose App-info pages never show a button: every step times out. */
    static void runWithoutButtons(CloseAppsAction action) {
        assertTrue(action.execute(false, true));
        // Four timeouts are allowed so that every step of the run can expire with no window ever
        // shown.
        for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UiTaskManager.STEP_TIMEOUT + 100));
        assertFalse(action.isRunning());
    }

    @Test
    public void anActionRunAgainChecksOnlyItsOwnAppsAndShowsItsResult() {
        // No progress window is wanted, so this run works without the overlay.
        SettingsHelper.i().setShowProgressWindow(false);
        CloseAppsAction action = new CloseAppsAction(Device.app(), Device.app(), new ActionManager(Device.app()), null);
        runWithoutButtons(action);
        assertTrue(PersistentAppDB.exists("com.example.chat"));
        PersistentAppDB.deleteAll();
        ExceptionAppDB.add(new AppEntity("com.example.chat"));
        // Drains the activities of the first run so that the final check sees only what the second
        // run started.
        Device.startedActivities();

        runWithoutButtons(action);
        assertFalse(PersistentAppDB.exists("com.example.chat"));
        assertTrue(PersistentAppDB.exists("com.example.maps"));
        // At the end of the run, the action is expected to have opened MainActivity to show its
        // result.
        assertTrue(Device.startedActivities().stream().anyMatch(intent -> intent.getComponent() != null
                && MainActivity.class.getName().equals(intent.getComponent().getClassName())));
    }

    @Test
    public void overlayCloseButtonCancelsTheRun() throws Exception {
        pressStart();
        assertEquals("com.example.chat", awaitPage());
        overlay().findViewById(R.id.close).performClick();
        Device.waitFor(() -> overlay() == null, 200);

        // After cancelling, a Force stop page is shown again; the app must neither click it nor
        // open any further page.
        Device.showWindow(mService, Device.appInfoPage("com.example.chat", true, mStopped));
        Device.idle();
        assertTrue(mStopped.isEmpty());
        assertEquals(null, Device.nextAppInfoPage());
        assertFalse(Device.isStopped("com.example.maps"));
    }

    @Test
    public void hibernateThenSleepLocksThroughScreenTimeoutAndRestoresIt() throws Exception {
        // The app may write system settings, and the timeout starts at a known 60 seconds.
        Device.allowWriteSettings(true);
        Settings.System.putInt(Device.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        ServerManager.hibernateThenSleep();
        Device.idle();
        ServiceController<AppService> service = Device.runStartedServices();

        // The order of the first two pages is not asserted here, only that each is force stopped.
        forceStop(awaitPage());
        forceStop(awaitPage());
        assertEquals("com.android.settings", awaitPage());
        forceStop("com.android.settings");
        // The service is polled again inside the condition because the run can queue more service
        // starts; the wait ends once a service is running and the timeout has been set to 0.
        Device.waitFor(() -> Device.runStartedServices() != null && screenTimeout() == 0, 200);
        assertTrue(Device.isStopped("com.example.chat"));

        service.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        service.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // A screen-off then screen-on pair is expected to make the app put back the saved 60000.
        Device.waitFor(() -> screenTimeout() == 60000);
    }

    static int screenTimeout() {
        // Yields -1 when the setting is absent, so an unset value never matches 0 or 60000.
        return Settings.System.getInt(Device.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }
}
