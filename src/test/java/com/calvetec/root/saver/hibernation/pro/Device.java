package com.calvetec.root.saver.hibernation.pro;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.RuntimeEnvironment;

import com.calvetec.root.saver.hibernation.pro.logic.AppAccessibilityService389;
import com.calvetec.root.saver.hibernation.pro.db.DbHelper;
import com.calvetec.root.saver.hibernation.pro.logic.AppService;
import com.calvetec.root.saver.hibernation.pro.logic.ScreenManager;
import com.calvetec.root.saver.hibernation.pro.logic.ServerSettings;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * What the device and its user would do, done through Robolectric: installed apps, permissions,
 * the accessibility service, and the system Settings app's App-info page.
 */
public class Device {

    /**
     * Run after each test: Robolectric makes a new Application for the next one, and the app's
     * singletons must not keep holding this one.
     */
    public static void reset() {
        try {
            // The lists' loading tasks run one after another: once this one runs, none is left to
            // reach for the singletons.
            java.util.concurrent.CountDownLatch tasksDone = new java.util.concurrent.CountDownLatch(1);
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
            tasksDone.await(10, java.util.concurrent.TimeUnit.SECONDS);
            for (Class<?> type : new Class<?>[]{SettingsHelper.class, ServerSettings.class, DbHelper.class, ScreenManager.class,
                    AppService.class, AppAccessibilityService389.class}) {
                Field field = type.getDeclaredField("sInstance");
                field.setAccessible(true);
                field.set(null, null);
            }
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        sService = null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void install(String pkg, String label, boolean system, boolean stopped) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.name = label;
        ai.nonLocalizedLabel = label;
        ai.enabled = true;
        ai.flags = (system ? ApplicationInfo.FLAG_SYSTEM : 0) | (stopped ? ApplicationInfo.FLAG_STOPPED : 0);
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app().getPackageManager()).installPackage(pi);
    }

    public static void setStopped(String pkg, boolean stopped) {
        try {
            PackageInfo pi = app().getPackageManager().getPackageInfo(pkg, 0);
            ApplicationInfo ai = pi.applicationInfo;
            ai.flags = stopped ? ai.flags | ApplicationInfo.FLAG_STOPPED : ai.flags & ~ApplicationInfo.FLAG_STOPPED;
            shadowOf(app().getPackageManager()).installPackage(pi);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static boolean isStopped(String pkg) throws Exception {
        return (app().getPackageManager().getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0;
    }

    /** Two running user apps, one stopped user app and one running system app. */
    public static void installSampleApps() {
        install("com.example.chat", "Chat", false, false);
        install("com.example.maps", "Maps", false, false);
        install("com.example.notes", "Notes", false, true);
        install("com.example.clock", "Clock", true, false);
        install("com.android.settings", "Settings", true, false);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4L * 1024 * 1024 * 1024;
        info.availMem = 1L * 1024 * 1024 * 1024;
        ShadowActivityManager am = shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
        am.setMemoryInfo(info);
    }

    public static void enableAccessibilityService(boolean on) {
        String name = new ComponentName(app(), AppAccessibilityService389.class).flattenToString();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, on ? name : "");
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
    }

    public static void grantOverlay(boolean granted) {
        ShadowSettings.setCanDrawOverlays(granted);
    }

    /** The user's answer on the system's "Modify system settings" page for this app. */
    public static void allowWriteSettings(boolean allowed) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The accessibility service switched on and connected by the system. */
    public static AppAccessibilityService389 connectAccessibilityService() {
        enableAccessibilityService(true);
        AppAccessibilityService389 service = Robolectric.setupService(AppAccessibilityService389.class);
        bindConnection(service);
        service.setServiceInfo(new AccessibilityServiceInfo());
        service.onServiceConnected();
        return service;
    }

    /** The system's side of a connected accessibility service: it keeps the service's info. */
    static void bindConnection(AccessibilityService service) {
        try {
            Class<?> type = Class.forName("android.accessibilityservice.IAccessibilityServiceConnection");
            final AccessibilityServiceInfo[] info = new AccessibilityServiceInfo[1];
            Object connection = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getName().equals("getServiceInfo")) return info[0];
                if (method.getName().equals("setServiceInfo")) info[0] = (AccessibilityServiceInfo) args[0];
                if (method.getName().equals("asBinder")) return new Binder();
                Class<?> r = method.getReturnType();
                if (r == boolean.class) return false;
                if (r == int.class) return 0;
                if (r == long.class) return 0L;
                return null;
            });
            Class.forName("android.view.accessibility.AccessibilityInteractionClient")
                    .getMethod("addConnection", int.class, type, boolean.class).invoke(null, 7, connection, false);
            Field id = AccessibilityService.class.getDeclaredField("mConnectionId");
            id.setAccessible(true);
            id.setInt(service, 7);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static ServiceController<AppService> sService;

    /**
     * Hands every service start the app asked for to AppService, created when it isn't running,
     * and destroys it once it has stopped itself; returns the running one, if any.
     */
    public static ServiceController<AppService> runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (sService == null) sService = Robolectric.buildService(AppService.class, intent).create();
            sService.withIntent(intent).startCommand(0, 1);
        }
        idle();
        if (sService != null && shadowOf(sService.get()).isStoppedBySelf()) {
            sService.destroy();
            sService = null;
        }
        return sService;
    }

    /** Lets the app's worker threads run until the condition holds, the main looper idled meanwhile. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        waitFor(condition, 0);
    }

    /** Same, the clock moving on by stepMillis each round, so delayed work falls due too. */
    public static void waitFor(java.util.function.BooleanSupplier condition, long stepMillis) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            if (stepMillis > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMillis));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The App-info page the app opened last, as the package it shows; null when none. */
    public static String nextAppInfoPage() {
        for (Intent intent : startedActivities()) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction())) {
                return intent.getData().getSchemeSpecificPart();
            }
        }
        return null;
    }

    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Builds an App-info page: a window of the Settings app with its Force stop button. */
    public static AccessibilityNodeInfo appInfoPage(final String pkg, boolean buttonEnabled, final List<String> stoppedLog) {
        return settingsWindow("FORCE STOP", buttonEnabled, (action, args) -> {
            stoppedLog.add(pkg);
            setStopped(pkg, true);
            return true;
        });
    }

    public static AccessibilityNodeInfo confirmDialog() {
        return settingsWindow("OK", true, (action, args) -> true);
    }

    /** A window of the Settings app holding one button. */
    static AccessibilityNodeInfo settingsWindow(String text, boolean enabled, ShadowAccessibilityNodeInfo.OnPerformActionListener onClick) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName("com.android.settings");
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setPackageName("com.android.settings");
        button.setText(text);
        button.setEnabled(enabled);
        shadowOf(button).setOnPerformActionListener(onClick);
        shadowOf(root).addChild(button);
        return root;
    }

    /** Hands a window to the app as the system would: a window-state event from the service. */
    public static void showWindow(AppAccessibilityService389 service, AccessibilityNodeInfo window) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        ShadowAccessibilityRecord record = shadowOf(event);
        record.setSourceNode(window);
        service.onAccessibilityEvent(event);
    }

    public static List<Intent> startedActivities() {
        List<Intent> list = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) list.add(intent);
        return list;
    }
}
