/*
 * Stand-in for com.tafayor.uitasks.UiTaskManager of the maker's UI-task library (not served).
 * Runs force-stop tasks one after another: each opens the system App-info page of its package,
 * then the window nodes handed to onAccessibilityEvent move it on: the Force stop button is
 * clicked (already disabled means the app is stopped), then the confirmation's OK button. A step
 * that sees no matching window within STEP_TIMEOUT fails its task.
 */
package com.tafayor.uitasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tafayor.taflib.Gtaf;

import java.util.ArrayList;
import java.util.List;

public class UiTaskManager {
    public static final long STEP_TIMEOUT = 5000;
    static final String SETTINGS_PACKAGE = "com.android.settings";
    static final String[] FORCE_STOP_IDS = {"com.android.settings:id/force_stop_button", "com.android.settings:id/button2"};
    static final String[] CONFIRM_IDS = {"android:id/button1"};
    static final String FORCE_STOP_TEXT = "Force stop";
    static final String CONFIRM_TEXT = "OK";

    static final int STEP_FORCE_STOP = 1;
    static final int STEP_CONFIRM = 2;

    public interface TaskListener {
        void onTaskCompleted(String name, float progress, boolean error);

        void onTasksCompleted(boolean cancelled, List<UiTask> tasks);

        void onAppLockDetected(String packageName);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mIgnoredApps = new ArrayList<>();
    private List<UiTask> mTasks = new ArrayList<>();
    private TaskListener mListener;
    private boolean mContinueOnError = false;
    private boolean mRunning = false;
    private int mIndex;
    private int mStep;
    private String mReportedLock;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            completeTask(true);
        }
    };

    public UiTaskManager() {
        mContext = Gtaf.getContext();
    }

    public synchronized boolean isRunning() {
        return mRunning;
    }

    public synchronized void setContinueTaskChainOnError(boolean value) {
        mContinueOnError = value;
    }

    public synchronized void addIgnoredApp(String packageName) {
        mIgnoredApps.add(packageName);
    }

    public void execute(List<UiTask> tasks, TaskListener listener) {
        synchronized (this) {
            mTasks = new ArrayList<>(tasks);
            mListener = listener;
            mRunning = true;
            mIndex = -1;
        }
        nextTask();
    }

    public void stop() {
        finish(true);
    }

    public void release() {
        synchronized (this) {
            mListener = null;
        }
        finish(true);
    }

    public void onAccessibilityEvent(AccessibilityNodeInfo root) {
        if (root == null) return;
        String lockedBy = null;
        boolean done = false;
        synchronized (this) {
            if (!mRunning) return;
            CharSequence pkg = root.getPackageName();
            if (pkg != null && mIgnoredApps.contains(pkg.toString())) return;

            if (mStep == STEP_FORCE_STOP) {
                AccessibilityNodeInfo button = find(root, FORCE_STOP_IDS, FORCE_STOP_TEXT);
                if (button == null) {
                    if (pkg != null && !SETTINGS_PACKAGE.equals(pkg.toString()) && !pkg.toString().equals(mReportedLock)) {
                        mReportedLock = pkg.toString();
                        lockedBy = mReportedLock;
                    }
                } else if (!button.isEnabled()) {
                    done = true;
                } else if (button.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                    mStep = STEP_CONFIRM;
                    restartTimeout();
                }
            } else if (mStep == STEP_CONFIRM) {
                AccessibilityNodeInfo ok = find(root, CONFIRM_IDS, CONFIRM_TEXT);
                if (ok != null && ok.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                    done = true;
                }
            }
        }
        TaskListener listener = getListener();
        if (lockedBy != null && listener != null) listener.onAppLockDetected(lockedBy);
        if (done) completeTask(false);
    }

    private synchronized TaskListener getListener() {
        return mListener;
    }

    private void completeTask(boolean error) {
        String name;
        float progress;
        boolean goOn;
        TaskListener listener;
        synchronized (this) {
            if (!mRunning) return;
            mHandler.removeCallbacks(mTimeout);
            name = mTasks.get(mIndex).getName();
            progress = (mIndex + 1) / (float) mTasks.size();
            goOn = !error || mContinueOnError;
            listener = mListener;
        }
        if (listener != null) listener.onTaskCompleted(name, progress, error);
        if (goOn) {
            nextTask();
        } else {
            finish(false);
        }
    }

    private void nextTask() {
        Intent intent;
        synchronized (this) {
            if (!mRunning) return;
            mIndex++;
            if (mIndex >= mTasks.size()) {
                intent = null;
            } else {
                mStep = STEP_FORCE_STOP;
                mReportedLock = null;
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + mTasks.get(mIndex).getName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                restartTimeout();
            }
        }
        if (intent == null) {
            finish(false);
            return;
        }
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            completeTask(true);
        }
    }

    private void restartTimeout() {
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, STEP_TIMEOUT);
    }

    private void finish(boolean cancelled) {
        TaskListener listener;
        List<UiTask> tasks;
        synchronized (this) {
            if (!mRunning) return;
            mRunning = false;
            mHandler.removeCallbacks(mTimeout);
            listener = mListener;
            tasks = mTasks;
        }
        if (listener != null) listener.onTasksCompleted(cancelled, tasks);
    }

    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, String[] ids, String text) {
        if (node == null) return null;
        String id = node.getViewIdResourceName();
        for (String wanted : ids) {
            if (wanted.equals(id)) return node;
        }
        if (node.getText() != null && text.equalsIgnoreCase(node.getText().toString())) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo match = find(node.getChild(i), ids, text);
            if (match != null) return match;
        }
        return null;
    }
}
