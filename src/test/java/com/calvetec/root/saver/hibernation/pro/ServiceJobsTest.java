/*
 * Drives the app's service, broadcast and activity entry points under Robolectric and checks what
 * each one starts. Covered are the notification toggle and its hibernate action, screen-off and
 * screen-on broadcasts in automatic mode, throttling, pinned shortcuts, exported activities,
 * package-install broadcasts, and the accessibility service's recovery and event filtering.
 * Outcomes are read from the shadow application's queues of started services and activities,
 * posted notifications, stored settings and the wake lock. Work is advanced with Device.idle,
 * Device.waitFor and Device.runStartedServices, and the helpers foregroundNotification,
 * nextServiceAction and installed are shared by the tests here.
 */
package com.calvetec.root.saver.hibernation.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.accessibility.AccessibilityEvent;

import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.CustomAppDB;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.exported.HibernateActivity;
import com.calvetec.root.saver.hibernation.pro.exported.HibernateThenSleepActivity;
import com.calvetec.root.saver.hibernation.pro.logic.AppAccessibilityService389;
import com.calvetec.root.saver.hibernation.pro.logic.AppService;
import com.calvetec.root.saver.hibernation.pro.logic.ServerManager;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.shortcuts.ShortcutReceiverActivity;
import com.calvetec.root.saver.hibernation.pro.shortcuts.ShortcutsActivity;
import com.calvetec.root.saver.hibernation.pro.ui.FragmentWrapperActivity;
import com.calvetec.root.saver.hibernation.pro.ui.HibernateAndSleepActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    @Before
    public void setUp() {
        Device.installSampleApps();
        // Every test in this class starts with overlay permission granted, on top of the sample
        // packages.
        Device.grantOverlay(true);
    }

    @After
    public void tearDown() {
        Device.reset();
    }

    /**
     * Returns the first posted notification that carries at least one action, skipping those
     * without actions. It returns null when none qualifies, which the waitFor conditions treat as
     * "not yet".
     */
    static Notification foregroundNotification() {
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            if (notification.actions != null && notification.actions.length > 0) return notification;
        }
        return null;
    }

    /**
     * getNextStartedService removes the intent from the shadow's queue, so each call consumes one
     * started service. Null means nothing new was started.
     */
    static String nextServiceAction() {
        Intent intent = shadowOf(Device.app()).getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void notificationSettingActivatesServiceWhoseActionHibernates() throws Exception {
        AppAccessibilityService389 a11y = Device.connectAccessibilityService();
        FragmentWrapperActivity settings = SettingsTest.open(FragmentWrapperActivity.FRAGMENT_SETTINGS).get();
        // Clears earlier start requests so the next read sees the intent produced by the first
        // click.
        shadowOf(Device.app()).clearStartedServices();
        // The first click unchecks the notification preference and the service is asked to
        // deactivate. The second click checks it again, after which a running service and its
        // actionable notification are awaited.
        SettingsTest.click(settings, SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
        assertEquals(AppService.ACTION_DEACTIVATE, nextServiceAction());
        SettingsTest.click(settings, SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
        Device.waitFor(() -> Device.runStartedServices() != null && foregroundNotification() != null);

        // The notification's first action must be the start-hibernation action. Sending its
        // pending intent queues a service start, which runStartedServices then delivers.
        Notification.Action action = foregroundNotification().actions[0];
        assertEquals(Device.app().getString(R.string.notif_startHibernation), action.title.toString());
        action.actionIntent.send();
        Device.runStartedServices();
        // Hibernation opens one app-info page at a time. Chat comes first, and maps follows only
        // after a window for chat's page has been shown to the accessibility service.
        Device.waitFor(() -> "com.example.chat".equals(Device.nextAppInfoPage()));
        Device.showWindow(a11y, Device.appInfoPage("com.example.chat", false, new java.util.ArrayList<>()));
        Device.waitFor(() -> "com.example.maps".equals(Device.nextAppInfoPage()));

        // Setting the stored flag to true first makes this click turn notification off. The wait
        // then expects no running service to remain, and the server is no longer marked activated.
        SettingsHelper.i().setShowNotification(true);
        SettingsTest.click(settings, SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
        Device.waitFor(() -> Device.runStartedServices() == null, 200);
        assertFalse(SettingsHelper.i().getServerActivated());
    }

    @Test
    public void screenOffOpensHibernateAndSleepThenScreenOnRunsIt() {
        Device.connectAccessibilityService();
        Device.allowWriteSettings(true);
        FragmentWrapperActivity settings = SettingsTest.open(FragmentWrapperActivity.FRAGMENT_SETTINGS).get();
        // Write settings was allowed just above, so this click is expected to enable automatic
        // action, unlike the denied case in SettingsTest.
        SettingsTest.click(settings, SettingsHelper.KEY_PREF_AUTOMATIC_ACTION);
        assertTrue(SettingsHelper.i().getAutomaticAction());
        Device.waitFor(() -> Device.runStartedServices() != null && SettingsHelper.i().getServerActivated());
        // The result is ignored. The call is made before the broadcast so that later reads of
        // started activities concern what the screen-off starts.
        Device.startedActivities();

        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // A nonzero last auto-hibernation time marks that screen-off handling ran. The activity it
        // opened must be HibernateAndSleepActivity.
        Device.waitFor(() -> SettingsHelper.i().getLastAutoHibernationTime() != 0);
        Intent opened = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(HibernateAndSleepActivity.class.getName(), opened.getComponent().getClassName());

        // Screen-on then starts the hibernation itself, seen as chat's app-info page opening.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Device.waitFor(() -> "com.example.chat".equals(Device.nextAppInfoPage()));

        // Builds the activity from the very intent that was started, so it sees the same extras. A
        // click on its content view must finish it, and the next service start must be the release
        // request.
        Activity dimming = Robolectric.buildActivity(HibernateAndSleepActivity.class, opened).setup().get();
        dimming.findViewById(android.R.id.content).performClick();
        assertTrue(dimming.isFinishing());
        Device.idle();
        assertEquals(AppService.ACTION_REQUEST_RELEASE, nextServiceAction());
    }

    @Test
    public void automaticCycleWithoutAccessibilityReleasesTheWakeLockAndCanRunAgain() {
        AppAccessibilityService389 a11y = Device.connectAccessibilityService();
        Device.allowWriteSettings(true);
        SettingsHelper.i().setAutomaticAction(true);
        Device.waitFor(() -> Device.runStartedServices() != null && SettingsHelper.i().getServerActivated());
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.waitFor(() -> SettingsHelper.i().getLastAutoHibernationTime() != 0);
        // The accessibility service is unbound before screen-on. The wake lock must still end up
        // released, and a later screen-off must open HibernateAndSleepActivity again, so the cycle
        // can repeat.
        a11y.onUnbind(new Intent());

        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Device.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        Device.startedActivities();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.waitFor(() -> Device.startedActivities().stream().anyMatch(intent -> intent.getComponent() != null
                && HibernateAndSleepActivity.class.getName().equals(intent.getComponent().getClassName())));
    }

    @Test
    public void secondScreenOffInsideTheThrottleOpensNothing() {
        Device.connectAccessibilityService();
        Device.allowWriteSettings(true);
        SettingsHelper.i().setAutomaticAction(true);
        // The throttle is five minutes and the last automatic run was 60000 ms (one minute) ago.
        // One minute is inside the five-minute window, so the screen-off below must start no
        // activity.
        SettingsHelper.i().setAutoHibernationThrottle("5min");
        SettingsHelper.i().setLastAutoHibernationTime(System.currentTimeMillis() - 60000);
        Device.waitFor(() -> Device.runStartedServices() != null && SettingsHelper.i().getServerActivated());
        Device.startedActivities();

        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Two short waits on an always-true condition only let queued work run before checking
        // that nothing was started.
        Device.waitFor(() -> true, 100);
        Device.waitFor(() -> true, 100);
        assertTrue(Device.startedActivities().isEmpty());
    }

    @Test
    public void shortcutsArePinnedAndRunTheirAction() {
        ShortcutsActivity shortcuts = Robolectric.buildActivity(ShortcutsActivity.class).setup().get();
        // Clicking the hibernate entry pins a shortcut and finishes the activity. The pinned
        // shortcut's intent is kept to replay later.
        shortcuts.findViewById(R.id.shortcut_hibernate).performClick();
        ShortcutManager manager = Device.app().getSystemService(ShortcutManager.class);
        Intent pinned = manager.getPinnedShortcuts().get(0).getIntent();
        assertTrue(shortcuts.isFinishing());

        // With the progress window off, a new ShortcutsActivity hides its hibernate-and-sleep
        // entry. The setting is restored right after.
        SettingsHelper.i().setShowProgressWindow(false);
        ShortcutsActivity noSleep = Robolectric.buildActivity(ShortcutsActivity.class).setup().get();
        assertEquals(android.view.View.GONE, noSleep.findViewById(R.id.shortcut_hibernate_sleep).getVisibility());
        SettingsHelper.i().setShowProgressWindow(true);

        // Launching the receiver with the pinned intent must finish it and start the service with
        // the hibernate action. A fresh intent with the sleep action maps to hibernate-then-sleep.
        Activity receiver = Robolectric.buildActivity(ShortcutReceiverActivity.class, pinned).setup().get();
        assertTrue(receiver.isFinishing());
        Device.idle();
        assertEquals(AppService.ACTION_HIBERNATE, nextServiceAction());
        Intent sleep = new Intent(ShortcutReceiverActivity.ACTION_HIBERNATE_SLEEP);
        Robolectric.buildActivity(ShortcutReceiverActivity.class, sleep).setup();
        Device.idle();
        assertEquals(AppService.ACTION_HIBERNATE_THEN_SLEEP, nextServiceAction());
    }

    @Test
    public void exportedActivitiesStartTheirActionAndFinish() {
        // Each exported activity must have finished, and started the service with its matching
        // action, once the main looper is idle.
        Activity hibernate = Robolectric.buildActivity(HibernateActivity.class).setup().get();
        Device.idle();
        assertTrue(hibernate.isFinishing());
        assertEquals(AppService.ACTION_HIBERNATE, nextServiceAction());
        Activity sleep = Robolectric.buildActivity(HibernateThenSleepActivity.class).setup().get();
        Device.idle();
        assertTrue(sleep.isFinishing());
        assertEquals(AppService.ACTION_HIBERNATE_THEN_SLEEP, nextServiceAction());
    }

    /**
     * Sends a package-added broadcast with a "package:" data URI, where EXTRA_REPLACING tells a
     * fresh install from an update. It then idles so receivers run before the caller checks the
     * lists.
     */
    static void installed(String pkg, boolean replacing) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
        Device.app().sendBroadcast(intent);
        Device.idle();
    }

    @Test
    public void newInstallsJoinTheCustomList() {
        Device.connectAccessibilityService();
        SettingsHelper.i().setAddNewAppsToCustomList(true);
        Device.waitFor(() -> Device.runStartedServices() != null && SettingsHelper.i().getServerActivated());
        // Kept is in the exception list before its install broadcast. Of the three installs only
        // fresh may join the custom list: updated is a replacement and kept is excluded.
        ExceptionAppDB.add(new AppEntity("com.example.kept"));

        installed("com.example.fresh", false);
        installed("com.example.updated", true);
        installed("com.example.kept", false);
        assertTrue(CustomAppDB.exists("com.example.fresh"));
        assertFalse(CustomAppDB.exists("com.example.updated"));
        assertFalse(CustomAppDB.exists("com.example.kept"));
    }

    @Test
    public void accessibilityServiceRecoversTheServiceAndForwardsEventsOnlyWhileHibernating() {
        AppAccessibilityService389 a11y = Device.connectAccessibilityService();
        Device.idle();
        // Connecting the accessibility service queues a recover request. Peek reads it without
        // consuming it, leaving it queued for runStartedServices to deliver.
        assertEquals(AppService.ACTION_RECOVER, shadowOf(Device.app()).peekNextStartedService().getAction());
        Device.waitFor(() -> Device.runStartedServices() != null && foregroundNotification() != null);
        assertTrue(SettingsHelper.i().getServerActivated());

        // While no hibernation runs, the service listens to no event types (0), so this window is
        // ignored. Once hibernation is running it subscribes to window state changes.
        Device.showWindow(a11y, Device.appInfoPage("com.example.chat", true, new java.util.ArrayList<>()));
        assertEquals(0, a11y.getServiceInfo().eventTypes);

        ServerManager.hibernate();
        Device.idle();
        Device.runStartedServices();
        Device.waitFor(() -> "com.example.chat".equals(Device.nextAppInfoPage()));
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, a11y.getServiceInfo().eventTypes);
    }

    @Test
    public void withoutAccessibilityAShortcutAsksMainScreenToCheckAndUnloads() {
        // No accessibility service is connected here, yet the shortcut still starts the service.
        // The service is expected to stop itself and leave a main-screen activity asking to check
        // start permissions.
        Robolectric.buildActivity(ShortcutReceiverActivity.class, new Intent(ShortcutReceiverActivity.ACTION_HIBERNATE)).setup();
        Device.idle();
        ServiceController<AppService> service = Device.runStartedServices();
        assertNotNull(service);
        Device.waitFor(() -> Device.runStartedServices() == null, 200);
        Intent check = Device.startedActivities().get(0);
        assertEquals(MainActivity.ACTION_CHECK_START_PERMISSIONS, check.getAction());
        assertNull(Device.runStartedServices());
    }
}
