/*
 * Force-stops a list of apps by running one UI task per package through a UiTaskManager,
 * optionally behind an OverlayWaitScreen, then records which apps are still running. execute
 * builds a Handler on the calling thread and goes through onExecute to start, which loads the app
 * list and registers overlay listeners. It then either shows the overlay, whose onShown starts the
 * tasks, or starts them directly. When the task chain ends, failures are stored and onCloseOverlay
 * posts a delayed teardown that ends in stop. stop clears mRunning, releases the task manager,
 * drops pending Handler work and wakes a thread blocked in waitForCompletion; mRunning is read and
 * written under this object's monitor.
 */
package com.calvetec.root.saver.hibernation.pro.logic.actions;

import android.content.Context;
import android.os.Handler;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.CustomAppDB;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.db.PersistentAppDB;
import com.calvetec.root.saver.hibernation.pro.logic.AppService;
import com.calvetec.root.saver.hibernation.pro.logic.SystemUtil;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.IntentHelper;
import com.tafayor.taflib.helpers.LangHelper;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.MsgHelper;
import com.tafayor.uitasks.UiTask;
import com.tafayor.uitasks.UiTaskManager;
import com.tafayor.uitasks.UiTaskOverlay;
import com.tafayor.uitasks.forcestop.ForceStopTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloseAppsAction {
    public static String TAG = "CloseAppsAction";
    /**
     * Removed from every hibernation list and force-stopped last as a validation step; its
     * completion is not counted as a closed app.
     */
    static String SETTINGS_PACKAGE = "com.android.settings";
    protected Context mContext;
    protected ActionManager mActionManager;
    /**
     * True from a successful execute until stop; it gates the listeners, the posted teardown and
     * waitForCompletion.
     */
    protected boolean mRunning;
    /**
     * Chooses dim or undim before the overlay is shown, and is passed on to onCloseOverlay when
     * the task chain ends.
     */
    protected boolean mDimScreen;

    UiTaskManager mUiTaskManager;

    boolean mCancelled;

    /**
     * Packages for the current run, replaced on each start by loadAppList.
     */
    List<String> mApps;

    /**
     * Names reported by non-settings task completions, including tasks that ended with an error;
     * checked again once the whole chain ends.
     */
    List<String> mClosedApps;

    OverlayWaitScreen mOverlayWaitScreen;


    /**
     * Copy of the constructor list; when non-empty it overrides the settings-based selection.
     */
    List<String> mSelectedApps;


    protected int mTimeout;

    /**
     * Closed apps that still report running after the chain; written to PersistentAppDB when the
     * failure list setting is on.
     */
    List<String> mPersistentApps;

    boolean mShowResult = false;

    /**
     * Bound to the Looper of the thread that called execute; every deferred teardown step runs on
     * it.
     */
    Handler mHandler;


    public CloseAppsAction(Context context, Context appContext, ActionManager actionManager, List<String> selectedApps) {
        mContext = context;
        mRunning = false;
        mActionManager = actionManager;
        mDimScreen = false;
        mCancelled = false;
        mApps = new CopyOnWriteArrayList<String>();
        mClosedApps = new CopyOnWriteArrayList<String>();

        mOverlayWaitScreen = new OverlayWaitScreen(context, appContext);

        mPersistentApps = new CopyOnWriteArrayList<String>();

        // 30 minutes.
        mTimeout = 30 * 60 * 1000;

        mSelectedApps = new CopyOnWriteArrayList<String>();
        if (selectedApps != null)
            mSelectedApps.addAll(selectedApps);
    }


    public boolean isCancelled() {
        return mCancelled;
    }

    public synchronized boolean isRunning() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "isRunning " + mRunning);
        return mRunning;
    }

    public void waitForCompletion() {
        waitForCompletion(mTimeout);
    }

    /**
     * Returns at once if nothing is running; otherwise wait releases the monitor so stop can run,
     * and returns on stop's notify or after the timeout (default 30 * 60 * 1000 = 1,800,000 ms).
     * An interrupt only prints the stack trace and returns. notify wakes a single waiter.
     */
    public synchronized void waitForCompletion(int timeout) {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "waitForCompletion start " + mRunning + " " + timeout);

        if (!mRunning)
            return;

        long st = System.currentTimeMillis();

        try {
            wait(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        if (Gtaf.isDebug()) {
            long et = System.currentTimeMillis();
            long dt = et - st;
            LogHelper.log(TAG, "waitForCompletion end " + dt + " ms");
        }
    }


    /**
     * The flag is set before stopping, so isCancelled already reads true during teardown.
     */
    public synchronized void cancel() {
        mCancelled = true;
        stop();
    }

    /**
     * Does nothing when not running, so a second stop (for example from onPreHide after
     * onCloseOverlay) is harmless; onStopped runs before pending Handler callbacks are removed.
     */
    public synchronized void stop() {

        if (Gtaf.isDebug())
            LogHelper.log(TAG, "stop start " + mRunning);

        if (!mRunning) {
            return;
        }
        mRunning = false;
        onStopped();

        // important to remove the runnables.
        mHandler.removeCallbacksAndMessages(null);
        // used by the waiting threads, this enables them to continue.
        notify();

        if (Gtaf.isDebug())
            LogHelper.log(TAG, "stop end");
    }

    public synchronized boolean execute(boolean showResult) {

       return execute( false, showResult);
    }

    /**
     * If already running, returns true without restarting. The Handler constructor throws on a
     * thread with no Looper; the catch then returns false.
     */
    public synchronized boolean execute(boolean dimScreen, boolean showResult) {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "execute " + mRunning);

        if (mRunning)
            return true;


        mDimScreen = dimScreen;
        mShowResult = showResult;
        try {
            // this should be created on the main thread.
            mHandler = new Handler();
            // mRunning is set only after onExecute succeeds, so a failed start leaves the action
            // idle.
            if (onExecute()) {
                mRunning = true;
                return true;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return false;

    }

    protected void onActionCompleted() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onActionCompleted");

        // like this we stop and notify.
        stop();
    }

    /**
     * Sets the flag without stopping; the close-click path lets onCloseOverlay finish the
     * teardown.
     */
    protected void setCancelled() {
        mCancelled = true;
    }


    public OverlayWaitScreen getWaitScreen() {
        return mOverlayWaitScreen;
    }

    /**
     * With a pre-selection, mApps becomes that same list object rather than a copy.
     */
    public void loadAppList(Context context) {

        // we keep the received list since the user has already pre-selected them.
        if (mSelectedApps.isEmpty()) {
            mApps = getAppsToHibernate(context);
        } else {
            mApps = mSelectedApps;

        }
    }

    /**
     * Close-all mode gathers user and/or system apps, then removes exception entries and, if the
     * failure list setting is on, persistent entries. Custom mode keeps each custom entry whose
     * type is allowed and which is not already stopped, deleting it from PersistentAppDB as it
     * goes. The settings package is removed in both modes.
     */
    public static List<String> getAppsToHibernate(Context context) {
        List<String> apps = new ArrayList<>();

        if (SettingsHelper.i().getCloseAll()) {

            if (SettingsHelper.i().getCloseUserApps()) {
                apps.addAll(SystemUtil.getUserApps(context, false));
            }

            if (SettingsHelper.i().getCloseSystemApps()) {
                apps.addAll(SystemUtil.getSystemApps(context, false));
            }

            // remove exception list items
            List<AppEntity> exceptionApps = ExceptionAppDB.getAll();

            for (AppEntity appEntity : exceptionApps) {
                // List.remove drops only the first occurrence, so a package listed twice stays
                // once.
                apps.remove(appEntity.getPackage());
            }

            if (App.settings().getShowClosingFailureList()) {
                // remove persistent list items, those already failed to hibernate.
                List<AppEntity> persistentApps = PersistentAppDB.getAll();
                for (AppEntity appEntity : persistentApps) {
                    apps.remove(appEntity.getPackage());
                }
            }


        } else {
            // filter the custom list.
            List<AppEntity> customApps = CustomAppDB.getAll();

            for (AppEntity appEntity : customApps) {
                // filter by system/user app preference.
                if (SystemUtil.isSystemApp(appEntity.getPackage()) && !SettingsHelper.i().getCloseSystemApps() ||
                        !SystemUtil.isSystemApp(appEntity.getPackage()) && !SettingsHelper.i().getCloseUserApps()) {
                    // Example: a system app while system closing is off, or a user app while user
                    // closing is off, is skipped.
                    continue;
                    // skip apps that are already stopped.
                } else if (SystemUtil.isAppStopped(appEntity.getPackage())) {
                    // Already-stopped apps are skipped so the custom list only yields apps that
                    // need closing.
                    continue;
                }

                // filter done , add it to the list.
                apps.add(appEntity.getPackage());

                // remove the app from the persistent list; it is added back there if closing it fails again.
                PersistentAppDB.delete(appEntity.getPackage());
            }
        }

        // remove Settings app , we want to use it as a way for validation.
        apps.remove(SETTINGS_PACKAGE);


        if (Gtaf.isDebug())
            LogHelper.log(TAG, "getAppsToHibernate " + apps.size());

        return apps;
    }


    /**
     * Hook returning start's result; execute relies on it to decide whether the action is running.
     */
    protected boolean onExecute() {
        return start();

    }

    /**
     * Runs inside stop while the monitor is held. Listeners are detached before hiding, so the
     * hide fires none of the callbacks set in start.
     */
    protected void onStopped() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onStopped");

        if (mOverlayWaitScreen.isShown()) {
            stopTasks();
            mOverlayWaitScreen.hide();
        }

        // The manager is released and cleared here and a new one is created on the next start.
        AppService.disableUiTasking();
        mUiTaskManager.release();
        mUiTaskManager = null;

        // Error layout means an app lock was detected; after teardown the lock app is brought to
        // the front.
        if (mOverlayWaitScreen.isErrorLayout()) {
            if (Gtaf.isDebug())
                LogHelper.log(TAG, "isErrorLayout launching applock  ");

            IntentHelper.launchApp(mContext, mOverlayWaitScreen.getAppLockPackage());
        }

    }

    private boolean start() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "start ");

        try {
            mUiTaskManager = new UiTaskManager();
            if (mUiTaskManager.isRunning()) {
                mUiTaskManager.stop();
            }


            // remove listeners and results from a previous run.
            mOverlayWaitScreen.removeAllListeners();
            // Results from a previous run are cleared so the failure check only sees this run.
            mClosedApps.clear();
            mPersistentApps.clear();

            // hide it to recreate it
            if (mOverlayWaitScreen.isShown()) {
                mOverlayWaitScreen.hide();
            }

            loadAppList(mContext);

            // Returning false leaves mRunning false; the toast text depends on whether close-all
            // mode is on.
            if (mApps.isEmpty()) {
                if (SettingsHelper.i().getCloseAll()) {
                    MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.msg_noAppsToHibernate));
                } else {
                    MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.msg_selectedAppsAreClosed));
                }
                return false;
            }


            // onShown starts the tasks only while running. onShowFailed and onPreHide both end the
            // action, and onCloseClicked marks it cancelled and begins the delayed teardown.
            mOverlayWaitScreen.addListener(new UiTaskOverlay.Listener() {
                @Override
                public void onPreShow() {
                    if (Gtaf.isDebug())
                        LogHelper.log(TAG, "onPreShow ");
                }

                @Override
                public void onShown() {
                    if (Gtaf.isDebug())
                        LogHelper.log(TAG, "onShown ");

                    if (isRunning())
                        startTasks();
                }

                @Override
                public void onShowFailed() {
                    if (Gtaf.isDebug())
                        LogHelper.log(TAG, "onShowFailed ");

                    // must be invoked.
                    if (isRunning())
                        onActionCompleted();
                }

                @Override
                public void onPreHide() {
                    if (Gtaf.isDebug())
                        LogHelper.log(TAG, "onPreHide ");

                    // must be invoked.
                    if (isRunning())
                        onActionCompleted();
                }

                @Override
                public void onHidden() {

                }

                @Override
                public void onCloseClicked() {

                    if (Gtaf.isDebug())
                        LogHelper.log(TAG, "onCloseClicked ");

                    setCancelled();
                    onCloseOverlay(true);
                }
            });

            // show the overlay
            if (App.settings().getShowProgressWindow()) {

                if (mDimScreen) {
                    mOverlayWaitScreen.dim();
                } else {
                    mOverlayWaitScreen.undim();
                }

                mOverlayWaitScreen.show();
            } else {
                // Without the progress window the tasks start here, inside onExecute, before
                // execute has set mRunning.
                startTasks();
            }


            return true;
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }

    }

    /**
     * Skips the teardown if the action already stopped. It detaches the overlay listeners, waits
     * 500 ms, or 1000 ms after showing the result, then hides the overlay and completes. On an
     * exception it completes at once. recycle is not read.
     */
    void onCloseOverlay(boolean recycle) {

        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onCloseOverlay ");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isRunning())
                    return;

                try {
                    stopTasks();

                    System.gc();
                    int delay = 500;

                    if (mShowResult) {
                        delay = 1000;
                        mActionManager.showResult();
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The overlay is hidden only if the action is still running and the
                            // overlay is visible.
                            if (isRunning() && mOverlayWaitScreen.isShown()) {
                                mOverlayWaitScreen.hide();
                            }
                            onActionCompleted();
                        }
                    }, delay);

                } catch (Exception e) {
                    LogHelper.logx(e);
                    // must be invoked.
                    onActionCompleted();
                }
            }
        });

    }


    /**
     * Only detaches overlay listeners; the task manager is left as is.
     */
    void stopTasks() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "stopTasks ");

        mOverlayWaitScreen.removeAllListeners();
    }


    /**
     * Queues one ForceStopTask per package in mApps order, then the settings task, so the settings
     * completion marks the end of the chain.
     */
    void startTasks() {
        AppService.enableUiTasking(mUiTaskManager);


        List<UiTask> forceStopTasks = new ArrayList<>();

        for (String app : mApps) {
            if (Gtaf.isDebug())
                LogHelper.log(TAG, "mApps app " + app);


            forceStopTasks.add(new ForceStopTask(app));
        }

        // last, add a force stop task for settings, used to validate the execution.
        forceStopTasks.add(new ForceStopTask(SETTINGS_PACKAGE));


        // One failing app does not stop the remaining tasks.
        mUiTaskManager.setContinueTaskChainOnError(true);
        // Keeps this app's own package out of the UI tasks.
        mUiTaskManager.addIgnoredApp(mContext.getPackageName());
        mUiTaskManager.execute(forceStopTasks, new UiTaskManager.TaskListener() {
            @Override
            public void onTasksCompleted(boolean cancelled, List<UiTask> tasks) {

                // give the closed apps a moment before checking their state.
                LangHelper.sleep(300);

                // check the closed apps, which did not close.
                for (String pkg : mClosedApps) {
                    if (!SystemUtil.isAppStopped(pkg)) {
                        mPersistentApps.add(pkg);
                    }
                }


                mHandler.post(new Runnable() {
                    @Override
                    public void run() {


                        // Stored failures are excluded from later close-all lists and reported by
                        // the failure list.
                        if (App.settings().getShowClosingFailureList()) {
                            for (String pkg : mPersistentApps) {
                                PersistentAppDB.add(new AppEntity(pkg));
                            }
                        }


                        onCloseOverlay(mDimScreen);
                    }
                });

            }

            @Override
            public void onTaskCompleted(String name, float progress, boolean error) {
                if (error) {
                    mOverlayWaitScreen.enableDefaultModeOnUi();
                }

                if (!SETTINGS_PACKAGE.equalsIgnoreCase(name)) {
                    mClosedApps.add(name);
                } else {
                    // the settings task is only used for validation.
                    name = null;
                }
                mOverlayWaitScreen.updateProgress(progress, name);
            }

            @Override
            public void onAppLockDetected(String packageName) {
                if (Gtaf.isDebug())
                    LogHelper.log(TAG, "onAppLockDetected " + packageName);

                mOverlayWaitScreen.enableErrorModeOnUi(packageName);
            }

        });
    }
}
