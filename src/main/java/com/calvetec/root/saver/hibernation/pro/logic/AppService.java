/*
 * A foreground service that runs app hibernation through an ActionController and drives an
 * automatic hibernate-then-sleep cycle from screen broadcasts. onStartCommand wraps each intent
 * with an action in a ProcessActionTask and posts it to a private HandlerThread, where
 * processAction dispatches on the action string to synchronized action methods. Screen events and
 * accessibility events are also moved onto that worker thread. The methods share mActivated, the
 * mState cycle (READY, PREPARING on screen off, HIBERNATING_SLEEPING once the user returns,
 * STOPPING after the screen is locked, READY on the next screen off), a partial wake lock and the
 * registered receivers. When nothing keeps the service activated, the release paths end in
 * unloadAction, which stops the service.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.db.DbHelper;
import com.calvetec.root.saver.hibernation.pro.logic.actions.CloseAppsAction;
import com.calvetec.root.saver.hibernation.pro.logic.actions.DimmingScreen;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.ui.HibernateAndSleepActivity;
import com.calvetec.root.saver.hibernation.pro.utils.Util;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.BasePrefsHelperMultiProcess;
import com.tafayor.taflib.helpers.DisplayHelper;
import com.tafayor.taflib.helpers.LangHelper;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.PackageHelper;
import com.tafayor.taflib.helpers.PhoneHelper;
import com.tafayor.uitasks.UiTaskManager;
import com.tafayor.uitasks.UiTaskOverlay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements PrefsListener so that onPrefChanged can react to language and automatic-action
 * changes. The listener is registered in init and removed in unloadAction.
 */
public class AppService extends Service implements BasePrefsHelperMultiProcess.PrefsListener {
    public static String TAG = "AppService";

    public static String EXTRA_ARGS = "extraArgs";
    public static String KEY_RECEIVER = "dataReceiver";
    /**
     * KEY_RESULT and KEY_ERROR name the two entries that sendResult puts in the Bundle it hands to
     * a ResultReceiver.
     */
    public static String KEY_RESULT = "dataResult";
    public static String KEY_ERROR = "keyError";
    public static String KEY_STATE = "dataState";


    /**
     * Every action and argument string is prefixed with the package name taken from
     * App.getContext() during static initialization. App's context must therefore already exist
     * when this class is first loaded.
     */
    public static String ARG_FROM_WIDGET = App.getContext().getPackageName() + ".arg.fromWidget";
    public static String ARG_FROM_NOTIFICATION = App.getContext().getPackageName() + ".arg.fromNotification";
    public static String ARG_APPS = App.getContext().getPackageName() + ".arg.app";


    /**
     * processAction compares these values with equals, so an incoming intent must carry exactly
     * one of these strings.
     */
    public static String ACTION_HIBERNATE = App.getContext().getPackageName() + ".action.hibernate";
    public static String ACTION_STOP_ACTIONS = App.getContext().getPackageName() + ".action.stopActions";
    public static String ACTION_IS_RUNNING = App.getContext().getPackageName() + ".action.isRunning";
    public static String ACTION_STOP_SERVER = App.getContext().getPackageName() + ".action.unload";
    public static String ACTION_ACTIVATE = App.getContext().getPackageName() + ".action.activate";
    public static String ACTION_DEACTIVATE = App.getContext().getPackageName() + ".action.deactivate";
    public static String ACTION_RECOVER = App.getContext().getPackageName() + ".action.recover";


    public static String ACTION_SEND_LOG = App.getContext().getPackageName() + ".action.sendLog";


    public static String ACTION_HIBERNATE_THEN_SLEEP = App.getContext().getPackageName() + ".action.hibernateThenSleep";
    public static String ACTION_STOP_THEN_SLEEP = App.getContext().getPackageName() + ".action.stopThenSleep";
    /**
     * Besides external senders, the dimming overlay's cancel listener posts this action, and
     * processAction routes it to cancelAction.
     */
    public static String ACTION_CANCEL_ACTIONS = App.getContext().getPackageName() + ".action.actionCancelled";

    public static String ACTION_RELOAD_DB = App.getContext().getPackageName() + ".action.reloadDB";

    public static String ACTION_REQUEST_RELEASE = App.getContext().getPackageName() + ".action.requestRelease";

    public static String ACTION_PROCESS_ACCESSIBILITY_EVENT = App.getContext().getPackageName() + ".action.processAccessibilityEvent";
    public static String ARG_EVENT = App.getContext().getPackageName() + ".arg.event";

    /**
     * Built by activateAction and rebuilt on a language change. Until then, onStartCommand keeps
     * the service in the foreground with mEmptyNotification.
     */
    Notification mNotification;
    Notification mEmptyNotification;

    /**
     * True from a successful activateAction until deactivateAction. While it is false, most stop
     * and release paths unload the whole service instead of leaving it idle.
     */
    boolean mActivated;
    /**
     * Holds one of the STATE_ constants. It is written by the synchronized action methods and read
     * from runnables posted to the worker, including the 7000 ms fallback.
     */
    AtomicInteger mState = new AtomicInteger(STATE_READY);
    /**
     * A lock separate from the instance monitor, so acquireWakeLock and releaseWakelock do not
     * wait for a running synchronized action method.
     */
    Object mWakeLockMutex = new Object();

    /**
     * Starts as the service itself. The first ProcessActionTask and every language change replace
     * it with App.getLocalizedContext().
     */
    Context mContext;
    /**
     * Registered only when automatic action is enabled, or for the duration of a
     * hibernate-then-sleep run; null means it is not registered.
     */
    MyBroadCastReceiver mScreenStateReceiver;

    OnInstallAppReceiver mOnInstallAppReceiver;

    PowerManager.WakeLock mWakeLock;

    TelephonyManager mTelephonyManager;
    PowerManager mPowerManager ;

    ActionController mActionController ;

    /**
     * The UI-tasking fields are written only by the static enableUiTasking and disableUiTasking
     * and read by processAccessibilityEvent. The launcher package and the progress-window setting
     * are captured at enable time, so later changes to either take effect only on the next enable.
     */
    UiTaskManager mUiTaskManager;
    boolean mEnableUiTasking = false;
    String mActiveLauncher = "";
    boolean mShowProgressWindow = true;
    DimmingScreen mDimmingScreen;


    /**
     * Volatile because the static postAccessibilityEvent and the broadcast receivers read these
     * from threads other than the one running init.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;


    /**
     * The manual hibernateAction uses HIBERNATING. The other values form the automatic cycle
     * traced in processScreenEvent, requestHibernationAndSleep, hibernateThenSleepAction and
     * stopThenSleepAction.
     */
    static int STATE_READY = 0;
    static int STATE_HIBERNATING = 1;
    static int STATE_HIBERNATING_SLEEPING = 2;

    static int STATE_STOPPING_HIBERNATION_SLEEPING = 4;
    static int STATE_PREPARING_HIBERNATING_SLEEPING = 5;
    static int STATE_DISABLED = 6;


    /**
     * Set in onCreate and cleared in onDestroy. Every static entry point checks it for null before
     * use.
     */
    private static AppService sInstance = null;
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Reads the event's source node on the caller's thread, and only the node crosses to the
     * worker. Events are dropped when the service or its worker is missing. The runnable checks
     * sInstance again because the service may be destroyed before the post runs.
     */
    public static void postAccessibilityEvent(final AccessibilityEvent event)
    {
        if(sInstance != null && sInstance.mAsyncHandler != null) {
            final AccessibilityNodeInfo srcInfo = event.getSource();

            sInstance.mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(sInstance != null)
                        sInstance.processAccessibilityEvent(srcInfo);
                }
            });
        }
    }


    /**
     * Enters the foreground with the placeholder notification before init, so the service is
     * foreground before any settings or system services are read.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        mContext = this;
        sInstance = this;
        mEmptyNotification = NotificationUtil.buildEmptyNotification(mContext);
        startForeground(NotificationUtil.NOTIFICATION_ID, mEmptyNotification);

        init();

    }

    /**
     * Starts the worker thread first, because onStartCommand and every later handoff post to
     * mAsyncHandler.
     */
    private void init()
    {
        startBackgroundThread();
        mActivated = false;
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(
                        Context.TELEPHONY_SERVICE);
        mPowerManager = (PowerManager) AppService.this.getSystemService(POWER_SERVICE);

        mActionController = new ActionController(mContext);

        App.settings().addPrefsListener( this);
    }

    /**
     * Returns the live instance, or null before onCreate and after onDestroy.
     */
    public static AppService i()
    {
        return sInstance;
    }

    /**
     * The static synchronized helpers lock on the class object, not on the instance, so they never
     * wait for the synchronized instance action methods.
     */
    public synchronized static UiTaskManager getUiTaskManager()
    {
        if(sInstance == null) return null;
        return sInstance.mUiTaskManager;
    }

    public synchronized static boolean isUiTaskingEnabled()
    {
        if(sInstance != null) return sInstance.mEnableUiTasking;
        return false;
    }

    /**
     * Stores the task manager and turns tasking on, then calls
     * AppAccessibilityService389.updateInfo after the flag changes. It also records the current
     * launcher package and the show-progress-window setting for processAccessibilityEvent. Without
     * an instance the call is only logged.
     */
    public synchronized static void enableUiTasking(UiTaskManager taskManager)
    {

        if(sInstance != null) {
            sInstance.mUiTaskManager = taskManager;
            sInstance.mEnableUiTasking = true;
            AppAccessibilityService389.updateInfo();
            sInstance.mActiveLauncher = PackageHelper.getActiveLauncher(sInstance.mContext);
            sInstance.mShowProgressWindow = App.settings().getShowProgressWindow();
        }else{
            if(Gtaf.isDebug()) LogHelper.log(TAG, "null instance");
        }
    }

    /**
     * Clears the flag before the manager, then calls updateInfo again, so later accessibility
     * events take the early return in processAccessibilityEvent.
     */
    public synchronized static void disableUiTasking()
    {
        if(sInstance != null) {
            sInstance.mEnableUiTasking = false;
            sInstance.mUiTaskManager = null;
            AppAccessibilityService389.updateInfo();

        }else{
            if(Gtaf.isDebug()) LogHelper.log(TAG, "null instance");
        }
    }

    /**
     * Runs on the worker thread. A null node is ignored. With tasking off, it only calls
     * updateInfo. Any exit condition disables tasking and stops the actions instead of forwarding
     * the event: the screen is off, a call is not idle, or, with the progress window hidden, the
     * event comes from the recorded launcher or from this app. For example, with
     * mShowProgressWindow false and mActiveLauncher equal to the event's package, tasking ends.
     * Exceptions are logged and swallowed.
     */
    public void processAccessibilityEvent(AccessibilityNodeInfo info)
    {
        if(info == null) return;
        try {
            if(!mEnableUiTasking){
                AppAccessibilityService389.updateInfo();
                return;
            }

            boolean exit = false;
            if (!DisplayHelper.isScreenOn(mContext)) {
                if(Gtaf.isDebug()) LogHelper.log(TAG, " Screen OFF ! ");
                exit = true;
            }

            if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                if(Gtaf.isDebug()) LogHelper.log(TAG, "Call active ! ");
                exit = true;
            }

            // The launcher and own-package check applies only when the progress window is hidden;
            // with the window shown, such events are forwarded like any other.
            if(!mShowProgressWindow){
                CharSequence packageName  = info.getPackageName();
                if (packageName != null && (mActiveLauncher.equals(packageName) || mContext.getPackageName().equals(packageName))) {
                    if(Gtaf.isDebug()) LogHelper.log(TAG, "Home button or back button pressed ! ");
                    if(Gtaf.isDebug()) LogHelper.log(TAG, "Package name  " + packageName);
                    exit = true;
                }
            }


            if (exit) {
                disableUiTasking();
                ServerManager.stopActions();
                return;

            }

            mUiTaskManager.onAccessibilityEvent(info);
        }catch (Exception e){
            LogHelper.logx(e);
        }

    }
    /**
     * Turns an event type into a readable name for logging. Unlisted types come back as their
     * number in text.
     */
    private String getEventType(AccessibilityEvent event){
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return "TYPE_VIEW_FOCUSED";
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                return "TYPE_WINDOW_CONTENT_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                return "TYPE_VIEW_SCROLLED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                return "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                return "TYPE_VIEW_HOVER_ENTER";
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                return "TYPE_VIEW_CONTEXT_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                return "TYPE_VIEW_HOVER_EXIT";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                return "TYPE_GESTURE_DETECTION_START";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                return "TYPE_GESTURE_DETECTION_END";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                return "TYPE_TOUCH_INTERACTION_START";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                return "TYPE_TOUCH_INTERACTION_END";
            default:
                return "" + event.getEventType();
        }
    }

    /**
     * Unregisters any previous receiver before registering a new one. Repeated calls from
     * activateAction, hibernateThenSleepAction and onPrefChanged therefore leave exactly one
     * screen receiver for screen off, screen on and user present.
     */
    synchronized private void setupScreenReceiver()
    {
        if(mScreenStateReceiver != null){
            unregisterReceiver(mScreenStateReceiver);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        mScreenStateReceiver = new MyBroadCastReceiver();
        registerReceiver(mScreenStateReceiver, filter);

    }

    /**
     * An unregister failure is logged, and the field is still cleared. The wake lock is released
     * too, because only screen-event handling acquires it.
     */
    synchronized private void releaseScreenReceiver()
    {
        if(mScreenStateReceiver != null) {
            try{
                unregisterReceiver(mScreenStateReceiver);
            }catch (Exception e){
                LogHelper.logx(e);
            }
            mScreenStateReceiver = null;
            releaseWakelock();
        }
    }

    synchronized private boolean isScreenReceiverSetup()
    {
        return mScreenStateReceiver != null;
    }



    /**
     * Each start re-asserts the foreground notification, using the real one once activateAction
     * has built it. A null intent, as on a sticky restart, does nothing more. Intents without an
     * action are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(mNotification != null){
            startForeground(NotificationUtil.NOTIFICATION_ID, mNotification);
        }else{
            startForeground(NotificationUtil.NOTIFICATION_ID, mEmptyNotification);
        }


        if(intent == null) {
            if(Gtaf.isDebug()) LogHelper.log(TAG, "onStartCommand   intent is null");
            return START_STICKY;
        }
        String action = intent.getAction();
        if(action != null) {
            try{
                if(action == null){
                    throw new Exception("Action is null");
                }

                // If the accessibility service is not yet valid, the task is delayed 500 ms. The
                // check is not repeated, so the action runs after the delay either way. If the
                // worker failed to start, mAsyncHandler is null and the resulting exception is
                // logged.
                if(AppAccessibilityService389.isValid()){
                    mAsyncHandler.post(new ProcessActionTask(this, intent, null));
                }else{
                    mAsyncHandler.postDelayed(new ProcessActionTask(this, intent, null), 500);
                }


            }catch (Exception e){
                LogHelper.logx(e);
            }
        }

        return START_STICKY;
    }



    /**
     * Releases the wake lock and receivers, quits the worker and clears sInstance. Queued
     * ProcessActionTasks hold only a weak reference to the service.
     */
    @Override
    public void onDestroy() {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "onDestroy");
        super.onDestroy();



        releaseWakelock();
        releaseReceivers();


        stopBackgroundThread();

        sInstance = null;
    }


    /**
     * Reloads the database. If the service is not activated, it then unloads, so a reload request
     * alone does not keep the service running.
     */
    synchronized  public boolean reloadDB(ResultReceiver receiver)
    {
        boolean success = false;
        try{
            DbHelper.reloadInstance();

            if(!mActivated){
                unloadAction(null, null);
            }
            success = true;
        }catch(Exception e){
            LogHelper.logx(e);
        }
        return success;
    }

    synchronized  public void sendLogAction(Intent intent, ResultReceiver receiver)
    {

    }


    /**
     * Does work only while not activated. It restores the screen timeout, then activates if start
     * conditions hold and at least one of server-activated, show-notification or automatic action
     * is on. Otherwise it deactivates, which ends in unloadAction.
     */
    synchronized  public boolean recoverAction(ResultReceiver receiver)
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "recoverAction start");
        boolean success = false;
        try{
            if(!mActivated ){
                ScreenManager.i().restoreScreenTimeout();

                if(ServerManager.hasStartConditions() && (App.settings().getServerActivated()
                        || App.settings().getShowNotification()
                        || SettingsHelper.i().getAutomaticAction())){
                    activateAction(null, null);
                }else{
                    deactivateAction(null, null);
                }
            }
            success = true;
        }catch(Exception e){
            LogHelper.logx(e);
        }

        if(Gtaf.isDebug()) LogHelper.log(TAG, "recoverAction end");
        return success;
    }


    /**
     * Manual hibernation. It returns true at once if the controller is already running. It returns
     * false when start conditions fail (the service is also unloaded), when a call is active, or
     * when the accessibility service is invalid. After a false result, processAction deactivates
     * unless the server-activated setting is on. A run counts as manual only when the intent has
     * neither the widget extra nor the notification extra.
     */
    synchronized public boolean hibernateAction(Intent intent, ResultReceiver receiver)
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "startActionsAction");
        boolean success = true;
        try {
            if(mActionController.isRunning()){
                if(Gtaf.isDebug()) LogHelper.log(TAG, "Hibernation already running ");
                return true;
            }

            // Activates first when the persisted server-activated setting is on, so the service
            // stays registered after the hibernation ends.
            if(SettingsHelper.i().getServerActivated()){
                if(!mActivated){
                    activateAction(null, null);
                }
            }

            boolean fromNotification = intent.hasExtra(ARG_FROM_NOTIFICATION);
            boolean fromWidget = intent.hasExtra(ARG_FROM_WIDGET);

            if(fromNotification){
                Util.closeNotificationPanel();
            }

            if (!ServerManager.hasStartConditions()) {
                if(Gtaf.isDebug()) LogHelper.log(TAG, "Start conditions not satisfied");

                ServerManager.alertStartConstraints(mContext);
                unloadAction(null, null);
                success = false;
                return success;
            }

            if(mActionController.isRunning()){
                return success;
            }

            if (PhoneHelper.isCallActive(mContext)) {
                if(Gtaf.isDebug()) LogHelper.log(TAG, "Call active ! ");
                success = false;
                return success;
            }

            if (!AppAccessibilityService389.isValid()) {
                ServerManager.alertAccessibilityError(mContext);

                success = false;
                return success;
            }


            if(mDimmingScreen == null){
                initDimmingScreen();
            }


            // The state is set before the controller starts. If start returns false,
            // stopHibernationAction cancels the run and resets the state to READY.
            mState.set(STATE_HIBERNATING);

            boolean manualAction  = true;
            if(fromWidget) manualAction = false;
            if(fromNotification) manualAction = false;
            if(Gtaf.isDebug())LogHelper.log(TAG, "fromWidget " + fromWidget);

            // Stays null when the intent has no ARG_APPS list, and is passed to the controller as
            // null in that case.
            ArrayList<String> apps = null;
            if (intent.hasExtra(ARG_APPS)) {
                apps = intent.getStringArrayListExtra(ARG_APPS);
            }

            // From Android Q onward, the accessibility service instance is handed to the
            // controller as its second context; earlier versions use mContext.
            Context serviceContext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                serviceContext = AppAccessibilityService389.i();
            } else {
                serviceContext = mContext;
            }
            if(!mActionController.start(mContext, serviceContext, apps, manualAction))
            {
                stopHibernationAction(true);
            }

        } catch (Exception e) {
            LogHelper.logx(e);
            success = false;
            releaseWakelock();

        }

        return success;
    }


    /**
     * Cancels or stops the controller depending on the flag, returns to READY and hides a shown
     * overlay. The finally block always releases the wake lock, and deactivates (and so unloads)
     * when not activated, even if stopping threw.
     */
    synchronized public boolean stopHibernationAction(boolean cancelled)
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "stopHibernationAction");
        boolean success = false;
        try{
            if(cancelled){
                mActionController.cancel();
            }else{
                mActionController.stop();
            }

            mState.set(STATE_READY);

            if(mDimmingScreen != null && mDimmingScreen.isShown()){
                mDimmingScreen.hideOnUI();
            }

            success = true;
        }catch(Exception e){
            LogHelper.logx(e);
        }finally{

            releaseWakelock();
            if(!mActivated ){
                deactivateAction(null, null);
            }

        }

        return success;
    }


    /**
     * Deactivates if needed and then calls unloadAction, so the request ends with stopSelf in
     * every case. The result is always true.
     */
    synchronized public boolean stopServerAction(Intent intent, ResultReceiver receiver)
    {
        if(mActivated ) {
            deactivateAction(null, null);
        }

        unloadAction(null, null);
        return true;
    }


    /**
     * Detaches overlay listeners, releases the wake lock, stops a running controller and removes
     * the prefs listener. It then sleeps 1000 ms before stopSelf. The sleep runs while the
     * instance monitor is held, so every other synchronized action method waits during it.
     */
    synchronized  public boolean unloadAction(Intent intent, ResultReceiver receiver)
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "unloadAction");
        boolean success = false;
        try {
            if(mDimmingScreen != null)  mDimmingScreen.removeAllListeners();

            releaseWakelock();

            if(mActionController.isRunning()){
                mActionController.stop();
            }

            App.settings().removePrefsListener(this);
            LangHelper.sleep(1000);
            stopSelf();
            success = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return success;
    }

    /**
     * Does nothing when already activated. If start conditions fail, it unloads and returns false.
     * mActivated becomes true only after the receivers, notification and persisted setting are in
     * place, so an exception part-way leaves it false and returns false.
     */
    synchronized public boolean activateAction(Intent intent, ResultReceiver receiver)
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "activateAction start");
        boolean success = false;
        try {
            if(mActivated){
                return true;
            }

            if (!ServerManager.hasStartConditions()) {
                if(Gtaf.isDebug()) LogHelper.log(TAG, "Start conditions not satisfied");
                unloadAction(null, null);
                return false;
            }

            // The screen receiver is added only for automatic action. Manual use does not listen
            // to screen events.
            if (SettingsHelper.i().getAutomaticAction()) {
                setupScreenReceiver();
            }

            // Matching PACKAGE_ADDED broadcasts requires the package data scheme, which is why the
            // filter adds it.
            mOnInstallAppReceiver = new OnInstallAppReceiver();
            IntentFilter installFilter = new IntentFilter(
                    "android.intent.action.PACKAGE_ADDED");
            installFilter.addDataScheme("package");
            registerReceiver(mOnInstallAppReceiver, installFilter);



            mNotification = NotificationUtil.buildNotification(mContext);
            NotificationUtil.updateNotification(mContext, NotificationUtil.NOTIFICATION_ID, mNotification);

            SettingsHelper.i().setServerActivated(true);
            success = true;
            mActivated = true;
            success = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        if(Gtaf.isDebug()) LogHelper.log(TAG, "activateAction end");
        return success;
    }


    /**
     * Clears mActivated first, then tears down the wake lock, both receivers, the persisted
     * setting and a shown overlay. It finishes with unloadAction, so deactivation also stops the
     * service.
     */
    synchronized public boolean deactivateAction(Intent intent, ResultReceiver receiver)
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "deactivateAction");
        boolean success = false;
        try {
            mActivated = false;
            releaseWakelock();

            releaseScreenReceiver();
            releaseInstallReceiver();

            SettingsHelper.i().setServerActivated(false);
            if(mDimmingScreen != null && mDimmingScreen.isShown()){
                mDimmingScreen.hideOnUI();
            }


            unloadAction(null, null);
            success = true;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return success;
    }



    /**
     * Second step of the automatic cycle, reached from screen on or user present while PREPARING,
     * or from ACTION_HIBERNATE_THEN_SLEEP. If the controller fails to start, it goes straight to
     * stopThenSleepAction. On success with the progress window enabled, it shows the overlay in
     * PROGRESS mode. The wake lock taken at screen off is released on each early return, through
     * stopThenSleepAction on failure, and on success only when the overlay is shown.
     */
    public void hibernateThenSleepAction()
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "hibernateThenSleepAction");
        try{

            // The state leaves PREPARING first, so the 7000 ms fallback posted by
            // requestHibernationAndSleep finds another state and does not call
            // stopThenSleepAction. The early returns below leave this state in place, but for
            // the invalid accessibility service, which releases the server.
            mState.set(STATE_HIBERNATING_SLEEPING);

            if(mActionController.isRunning()){
                if(Gtaf.isDebug()) LogHelper.log(TAG, "Hibernation already running ");

                releaseWakelock();
                return;
            }

            if (PhoneHelper.isCallActive(mContext)) {
                if(Gtaf.isDebug()) LogHelper.log(TAG, "Call active ! ");

                releaseWakelock();
                return;
            }

            // Alerts separately for each unmet condition. If activated it deactivates, which also
            // unloads; otherwise it unloads directly.
            if (!ServerManager.hasStartConditions() || !ServerManager.hasSleepConditions()) {


                if(!ServerManager.hasStartConditions() ){
                    ServerManager.alertStartConstraints(mContext);
                }
                if(!ServerManager.hasSleepConditions()){
                    ServerManager.alertSleepConstraints(mContext);
                }

                if(mActivated){
                    deactivateAction(null, null);
                }else{
                    unloadAction(null, null);
                }

                releaseWakelock();
                return;
            }

            if (!AppAccessibilityService389.isValid()) {
                ServerManager.alertAccessibilityError(mContext);
                requestServerRelease(true);
                return;
            }


            if(mDimmingScreen == null){
                initDimmingScreen();
            }

            // Makes sure screen events arrive even when automatic action is off. The screen-off
            // after lockNow is what moves STOPPING back to READY. requestServerRelease drops the
            // receiver again when automatic action is off.
            if(!isScreenReceiverSetup()){
                setupScreenReceiver();
            }


            Context serviceContext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                serviceContext = AppAccessibilityService389.i();
            } else {
                serviceContext = mContext;
            }
            if(!mActionController.start(mContext, serviceContext, false, true))
            {
                stopThenSleepAction(null, null);

            }else {
                if(App.settings().getShowProgressWindow() && mDimmingScreen != null){

                    mDimmingScreen.setMode(UiTaskOverlay.Mode.PROGRESS);

                    mDimmingScreen.showOnUI();

                    releaseWakelock();
                }
            }

        }catch(Exception e){
            LogHelper.logx(e);

            releaseWakelock();
        }
    }


    /**
     * Final step of the sleep cycle, also called by the 7000 ms fallback. The state becomes
     * STOPPING before lockNow, so the screen-off that follows only resets to READY and does not
     * start another cycle. With the progress window enabled, the overlay switches to SLEEP mode
     * and is shown or refreshed before the controller stops.
     */
    synchronized public boolean stopThenSleepAction(Intent intent, ResultReceiver receiver)
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "stopThenSleepAction");
        boolean success = false;
        try{
            mState.set(STATE_STOPPING_HIBERNATION_SLEEPING);

            if(App.settings().getShowProgressWindow() && mDimmingScreen != null){
                mDimmingScreen.setMode(UiTaskOverlay.Mode.SLEEP);


                if (!mDimmingScreen.isShown()) {

                    mDimmingScreen.showOnUI();
                }else{
                    mDimmingScreen.updateOverlayOnUi();
                }

                releaseWakelock();
            }

            mActionController.stop();

            releaseWakelock();
            ScreenManager.i().lockNow();
            success = true;
        }catch(Exception e){
            LogHelper.logx(e);
            releaseWakelock();
        }

        return success;
    }


    /**
     * Activates when needed. It returns true even if activateAction failed, because that result is
     * not checked.
     */
    synchronized  public boolean showNotification(Intent intent, ResultReceiver receiver)
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "showNotification");
        boolean success = false;
        try {

            if(!mActivated){
                activateAction(null, null);
            }

            success = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return success;
    }

    /**
     * During a hibernate-then-sleep run, the screen timeout is restored before the cancellation,
     * which then returns the state to READY.
     */
    synchronized  public boolean cancelAction(Intent intent, ResultReceiver receiver)
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "cancelAction");
        boolean success = false;
        try {
            if(mState.get() == STATE_HIBERNATING_SLEEPING ){
                ScreenManager.i().restoreScreenTimeout();
            }
            stopHibernationAction(true);
            success = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return success;
    }




    /**
     * Returns without changes when no accessibility service instance exists, which leaves
     * mDimmingScreen as it was, possibly null. Callers therefore null-check it. Listeners are
     * removed from the old overlay before it is replaced.
     */
    void initDimmingScreen()
    {
        if(AppAccessibilityService389.i() == null) return;

        if(mDimmingScreen != null) mDimmingScreen.removeAllListeners();

        Context serviceContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            serviceContext = AppAccessibilityService389.i();
        } else {
            serviceContext = mContext;
        }

        mDimmingScreen = new DimmingScreen(mContext, serviceContext);

        // On cancel, the wake lock is released and the screen undimmed at once. The release and
        // the cancel action are then posted to the worker in that order, so in sleep mode the
        // server release runs before cancelAction.
        mDimmingScreen.setOnCancelListener(new UiTaskOverlay.CancelListener() {
            @Override
            public void onCancelled() {
                if(Gtaf.isDebug()) LogHelper.log(TAG, "mDimmingScreen onCancelled"  );
                releaseWakelock();
                mActionController.undimScreen();

                // Only the sleep-mode overlay releases the server, on the worker thread.
                if(mDimmingScreen.isSleepMode()) postTask(new Runnable() {
                    @Override
                    public void run() {
                        requestServerRelease(true);
                    }
                });

                Intent actionIntent = new Intent(ACTION_CANCEL_ACTIONS);
                mAsyncHandler.post(new ProcessActionTask(AppService.this, actionIntent, null));
            }
        });

    }

    /**
     * The field is cleared only after a successful unregister. A failure is logged and leaves the
     * receiver referenced.
     */
    void releaseInstallReceiver()
    {
        try{

            if(mOnInstallAppReceiver != null){
                unregisterReceiver( mOnInstallAppReceiver );
                mOnInstallAppReceiver = null;
            }
        }catch(Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * Unregisters the screen receiver directly, then calls the release helpers, which do nothing
     * for a receiver whose field is already null.
     */
    void releaseReceivers()
    {

        if(mScreenStateReceiver != null){
            try{
                unregisterReceiver( mScreenStateReceiver );
                mScreenStateReceiver = null;
            }catch(Exception e){
                LogHelper.logx(e);
            }
        }

        releaseScreenReceiver();
        releaseInstallReceiver();
    }

    /**
     * First step of the automatic cycle, run on the worker with the wake lock held after a
     * screen-off. Unless throttled, a call is active or no apps need hibernating, it enters
     * PREPARING, dims the screen, launches HibernateAndSleepActivity and records the launch time.
     * Otherwise it releases the server. The recorded time is the launch time, not the time
     * hibernation finishes.
     */
    void requestHibernationAndSleep()
    {
        boolean throttled = false;
        ScreenManager.i().restoreScreenTimeout();


        if(! SettingsHelper.i().getAutoHibernationThrottle().equals("noDelay")){

            // The default of 20000 ms applies to any setting value not listed below. The largest
            // value, 24*60*60*1000 = 86400000, still fits in int arithmetic. For example, "5min"
            // gives 300000 ms: a last run 120000 ms ago means 120000 < 300000, so the run is
            // throttled and only the server release happens.
            long minTime = 20000;

            String autoHibernationThrottle = SettingsHelper.i().getAutoHibernationThrottle();
            if(autoHibernationThrottle.equals("1min")){
                minTime = 1*60*1000;
            }else if(autoHibernationThrottle.equals("5min")){
                minTime = 5*60*1000;
            }else if(autoHibernationThrottle.equals("15min")){
                minTime = 15*60*1000;
            }else if(autoHibernationThrottle.equals("30min")){
                minTime = 30*60*1000;
            }else if(autoHibernationThrottle.equals("1hour")){
                minTime = 60*60*1000;
            }else if(autoHibernationThrottle.equals("3hours")){
                minTime = 3*60*60*1000;
            }else if(autoHibernationThrottle.equals("6hours")){
                minTime = 6*60*60*1000;
            }else if(autoHibernationThrottle.equals("12hours")){
                minTime = 12*60*60*1000;
            }else if(autoHibernationThrottle.equals("1day")){
                minTime = 24*60*60*1000;
            }


            if(System.currentTimeMillis() - SettingsHelper.i().getLastAutoHibernationTime() < minTime){
                if(Gtaf.isDebug()) LogHelper.log(TAG, "Auto hibernation Throttled");
                throttled = true;
            }


        }



        if(!throttled && !CloseAppsAction.getAppsToHibernate(mContext).isEmpty() && !PhoneHelper.isCallActive(mContext))
        {

            // Entering PREPARING lets a later screen on or user present continue the cycle in
            // hibernateThenSleepAction.
            mState.set(STATE_PREPARING_HIBERNATING_SLEEPING);

            Intent hibernateAndSleepIntent = new Intent(mContext, HibernateAndSleepActivity.class);
            hibernateAndSleepIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);


            ScreenManager.i().dimScreenBrightness();

            mContext.startActivity(hibernateAndSleepIntent);


            SettingsHelper.i().setLastAutoHibernationTime(System.currentTimeMillis());



            // fall back to sleeping if the activity hasn't started the hibernation in time
            mAsyncHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mState.get() == STATE_PREPARING_HIBERNATING_SLEEPING ) {
                        if(Gtaf.isDebug()) LogHelper.log(TAG, "canceling STATE_PREPARING_HIBERNATING_SLEEPING after timeout ");
                        stopThenSleepAction(null, null);
                    }
                }
            }, 7000);

        } else {
            requestServerRelease(true);
        }
    }

    /**
     * Undoes the screen timeout and brightness changes from requestHibernationAndSleep, optionally
     * resets to READY and releases the wake lock. The screen receiver is dropped only when
     * automatic action is off, and the service unloads only when not activated.
     */
    void requestServerRelease(boolean restoreState)
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "requestServerRelease ");
        ScreenManager.i().restoreScreenTimeout();
        ScreenManager.i().restoreScreenBrightness();

        if(restoreState){
            mState.set(STATE_READY);
        }

        releaseWakelock();

        if(!SettingsHelper.i().getAutomaticAction() ) {
            if(isScreenReceiverSetup())
                releaseScreenReceiver();
        }

        if(!mActivated ){
            unloadAction(null, null);
        }
    }

    /**
     * Silently drops the runnable once the worker has been stopped.
     */
    void postTask(Runnable runnable)
    {
        if (mAsyncHandler != null) {
            mAsyncHandler.post(runnable);
        }
    }


    /**
     * onReceive runs on the main thread and only hands the intent to the worker. Events that
     * arrive after the worker is gone are dropped.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (Gtaf.isDebug())
                LogHelper.log(TAG, "onReceive " + intent.getAction());

            if(mAsyncHandler != null){
                AppService.this.mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processScreenEvent(intent);
                    }
                });
            }
        }

        /**
         * Runs on the worker. Screen on and user present first restore the screen timeout. The
         * screen-off, screen-on and user-present branches then move mState as described in the
         * overview.
         */
        void processScreenEvent(Intent intent)
        {
            if(Gtaf.isDebug()) LogHelper.log(TAG, "processScreenEvent start");
            if(Gtaf.isDebug())LogHelper.log(TAG, "mState " + mState.get());

            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON) ||
                    intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
                ScreenManager.i().restoreScreenTimeout();
            }



            // If the screen goes off while the controller is still running, a wake lock is taken
            // and a posted task cancels the run and returns to READY. Otherwise, STOPPING means
            // this is the screen-off caused by lockNow, and the state returns to READY. With
            // automatic action on, a READY state and an activated auto action start a new cycle;
            // any other state is reset to READY.
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){

                if(mDimmingScreen != null && mDimmingScreen.isShown()){
                    mDimmingScreen.hide();
                }

                if( mActionController.isRunning()){
                    acquireWakeLock();
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            stopHibernationAction(true);
                            mState.set(STATE_READY);
                        }
                    });
                    return;
                }

                if(mState.get() == STATE_STOPPING_HIBERNATION_SLEEPING){
                    mState.set(STATE_READY);
                }
                else if(SettingsHelper.i().getAutomaticAction() ){

                    if(ServerManager.isAutoActionActivated() && mState.get() == STATE_READY){
                        acquireWakeLock();
                        requestHibernationAndSleep();
                    }
                    else {
                        mState.set(STATE_READY);
                    }
                }
            }
            // While PREPARING, the cycle continues only if the screen is unlocked; a locked screen
            // waits for USER_PRESENT below. Outside the sleep cycle, a screen-on hides the overlay
            // and releases the server.
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){

                if(mState.get() == STATE_PREPARING_HIBERNATING_SLEEPING){
                    if(!Util.isScreenLocked()){
                        hibernateThenSleepAction();
                    }
                }
                else if(mState.get() != STATE_HIBERNATING_SLEEPING && mState.get() != STATE_STOPPING_HIBERNATION_SLEEPING ){

                    if(mDimmingScreen != null && mDimmingScreen.isShown()){
                        mDimmingScreen.hide();
                    }
                    requestServerRelease(true);

                }
            }

            if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
                if(mState.get() == STATE_PREPARING_HIBERNATING_SLEEPING){
                    hibernateThenSleepAction();
                }
            }
        }
    }


    /**
     * Takes a partial wake lock so the worker keeps running with the screen off. It does nothing
     * if a lock is already held. No timeout is set, so the lock lasts until releaseWakelock.
     */
    public void acquireWakeLock()
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "acquireWakeLock");

        synchronized ( mWakeLockMutex ) {
            if(mWakeLock != null && mWakeLock.isHeld()) return;

            mWakeLock = mPowerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, TAG);

            mWakeLock.acquire();
        }
    }
    /**
     * When no lock is held the call does nothing. After a release the field is nulled, so the next
     * acquire builds a fresh lock.
     */
    public void releaseWakelock()
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "releaseWakelock");

        synchronized ( mWakeLockMutex ) {
            if(mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }
    }

    protected void sendResult(ResultReceiver receiver, int resultCode, boolean value) {
        sendResult(receiver, resultCode, value, 0);
    }

    /**
     * receiver.send is called directly, so a null receiver throws. The two-argument form sends an
     * error of 0.
     */
    protected void sendResult(ResultReceiver receiver, int resultCode, boolean value, int error) {

        Bundle data = new Bundle();
        data.putBoolean(KEY_RESULT, value);
        data.putInt(KEY_ERROR, error);
        receiver.send(resultCode, data);

    }



    /**
     * Holds the service only weakly, so a queued task neither keeps a destroyed service alive nor
     * runs against it. If the service was collected, the task is dropped.
     */
    protected static class ProcessActionTask implements Runnable {
        WeakReference<AppService> outerPtr;

        Intent intent;


        ResultReceiver receiver;

        public ProcessActionTask(AppService service, Intent intent, ResultReceiver receiver)
        {
            outerPtr = new WeakReference<AppService>(service);
            this.intent = intent;

            this.receiver = receiver;
        }

        @Override
        public void run() {
            AppService service = outerPtr.get();
            if(service == null) return;

            // The swap to the localized context happens once, only while mContext still points at
            // the service itself.
            if(service.mContext == service){
                service.mContext = App.getLocalizedContext();
            }

            service.processAction(intent, receiver);
        }
    }



    /**
     * If creation fails, the error is logged and mAsyncHandler stays null, so every later post
     * attempt is skipped or throws.
     */
    private void startBackgroundThread()
    {

        try{
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        }catch (Exception e){
            LogHelper.logx(e);
        }

    }

    /**
     * quitSafely, from API 18, still runs messages that are already due, and drops delayed ones
     * such as the 7000 ms fallback. Clearing mAsyncHandler makes postTask and the receivers stop
     * posting.
     */
    private void stopBackgroundThread()
    {
        try {
            if(mThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                    mThread.quitSafely();
                }else{
                    mThread.quit();
                }
                mThread = null;
            }

            if(mAsyncHandler != null){
                mAsyncHandler = null;
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }


    /**
     * Send-log is checked on its own. The other actions form one else-if chain, and unknown
     * actions are ignored. The result is always true. onStartCommand only posts intents with a
     * non-null action, which the equals calls depend on.
     */
    protected boolean processAction(Intent intent, ResultReceiver receiver)
    {
        if(intent.getAction().equals(ACTION_SEND_LOG)){
            sendLogAction(intent, receiver);
        }


        if (intent.getAction().equals(ACTION_HIBERNATE)) {
            if(!hibernateAction(intent, receiver) && !App.settings().getServerActivated()){
                deactivateAction(null, null);
            }
        }
        else if (intent.getAction().equals(ACTION_STOP_ACTIONS)) {
            stopHibernationAction(false);
        }
        else if (intent.getAction().equals(ACTION_STOP_SERVER)) {
            stopServerAction(intent, receiver);
        }
        else if (intent.getAction().equals(ACTION_ACTIVATE)) {
            activateAction(intent, receiver);
        }
        else if (intent.getAction().equals(ACTION_DEACTIVATE)) {
            deactivateAction(intent, receiver);
        }
        else if (intent.getAction().equals(ACTION_RECOVER)) {
            recoverAction(receiver);
        }

        else if (intent.getAction().equals(ACTION_HIBERNATE_THEN_SLEEP)) {
            hibernateThenSleepAction();
        }
        else if (intent.getAction().equals(ACTION_STOP_THEN_SLEEP)) {
            if(!stopThenSleepAction(intent, receiver) && !App.settings().getServerActivated()){
                deactivateAction(null, null);
            }
        }
        else if (intent.getAction().equals(ACTION_CANCEL_ACTIONS)) {
            cancelAction(intent, receiver);
        }else if (intent.getAction().equals(ACTION_RELOAD_DB)) {
            reloadDB(receiver);
        }else if (intent.getAction().equals(ACTION_REQUEST_RELEASE)) {
            requestServerRelease(true);
        }

        return true;
    }

    /**
     * Ignored while not activated. A language change rebuilds the localized context, the
     * notification and the overlay. An automatic-action change registers the screen receiver, or
     * releases it together with the wake lock.
     */
    @Override
    public void onPrefChanged(String key) {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "onPrefChanged " + key );

        if(!mActivated ) return;

        if(key.equals(SettingsHelper.KEY_PREF_LANGUAGE)){

            mContext = App.getLocalizedContext();


            mNotification = NotificationUtil.buildNotification(mContext);
            NotificationUtil.updateNotification(mContext, NotificationUtil.NOTIFICATION_ID, mNotification);

            initDimmingScreen();
        }else if(key.equals(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION)){

            if(SettingsHelper.i().getAutomaticAction()){
                setupScreenReceiver();
            }else{

                releaseScreenReceiver();
                releaseWakelock();
            }

        }
    }
}
