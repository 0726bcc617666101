/*
 * Stand-in for com.tafayor.uitasks.UiTaskOverlay of the maker's UI-task library (not served): a
 * full-screen overlay window shown while UI tasks run. It goes in through the WindowManager of
 * appContext: as an accessibility overlay when that is an AccessibilityService, an application
 * overlay otherwise. The ...OnUi forms, and show and hide, run on the main thread.
 */
package com.tafayor.uitasks;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.tafayor.taflib.helpers.LogHelper;

import java.util.concurrent.CopyOnWriteArrayList;

public class UiTaskOverlay {

    public enum Mode {PROGRESS, SLEEP}

    public interface Listener {
        void onPreShow();

        void onShown();

        void onShowFailed();

        void onPreHide();

        void onHidden();

        void onCloseClicked();
    }

    public interface CancelListener {
        void onCancelled();
    }

    protected Context mContext;
    protected Context mAppContext;
    protected WindowManager.LayoutParams mOverlayLayoutParams;
    protected volatile boolean mRunning;
    protected volatile boolean mDimScreen;

    private WindowManager mWindowManager;
    private View mView;
    private volatile boolean mShown;
    private volatile Mode mMode = Mode.PROGRESS;
    private volatile boolean mErrorLayout;
    private volatile String mAppLockPackage;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private volatile CancelListener mCancelListener;

    public UiTaskOverlay(Context context, Context appContext) {
        mContext = context;
        mAppContext = appContext != null ? appContext : context;
    }

    protected View setupView() {
        return null;
    }

    protected void onWinManagerInitialized() {
    }

    public void onUpdateOverlay() {
    }

    /**
     * Runs the view work on the main thread while the overlay's view is up; dropped otherwise.
     */
    public void postOnUi(final Runnable runnable) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mShown) runnable.run();
            }
        });
    }

    private void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUiHandler.post(runnable);
        }
    }

    public synchronized void show() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                showOnUI();
            }
        });
    }

    public synchronized void hide() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                hideOnUI();
            }
        });
    }

    public void showOnUI() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                addWindow();
            }
        });
    }

    public void hideOnUI() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                removeWindow();
            }
        });
    }

    private void addWindow() {
        if (mShown) return;
        for (Listener listener : mListeners) listener.onPreShow();
        try {
            mWindowManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
            int type;
            if (mAppContext instanceof AccessibilityService) {
                type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            mOverlayLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            onWinManagerInitialized();
            mView = setupView();
            mRunning = true;
            applyBrightness();
            mWindowManager.addView(mView, mOverlayLayoutParams);
            mShown = true;
            onUpdateOverlay();
        } catch (Exception e) {
            LogHelper.logx(e);
            mRunning = false;
            for (Listener listener : mListeners) listener.onShowFailed();
            return;
        }
        for (Listener listener : mListeners) listener.onShown();
    }

    private void removeWindow() {
        if (!mShown) return;
        for (Listener listener : mListeners) listener.onPreHide();
        try {
            mWindowManager.removeView(mView);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        mShown = false;
        mRunning = false;
        mView = null;
        for (Listener listener : mListeners) listener.onHidden();
    }

    public boolean isShown() {
        return mShown;
    }

    public void updateOverlayOnUi() {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                onUpdateOverlay();
                applyBrightness();
                mWindowManager.updateViewLayout(mView, mOverlayLayoutParams);
            }
        });
    }

    private void applyBrightness() {
        mOverlayLayoutParams.screenBrightness = (mDimScreen || isSleepMode())
                ? 0.01f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
    }

    public void dim() {
        mDimScreen = true;
    }

    public void undim() {
        mDimScreen = false;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public boolean isSleepMode() {
        return mMode == Mode.SLEEP;
    }

    public void enableErrorMode(String packageName) {
        mErrorLayout = true;
        mAppLockPackage = packageName;
    }

    public void enableDefaultMode() {
        mErrorLayout = false;
        mAppLockPackage = null;
    }

    public void enableErrorModeOnUi(final String packageName) {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                enableErrorMode(packageName);
            }
        });
    }

    public void enableDefaultModeOnUi() {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                enableDefaultMode();
            }
        });
    }

    public boolean isErrorLayout() {
        return mErrorLayout;
    }

    public String getAppLockPackage() {
        return mAppLockPackage;
    }

    public void addListener(Listener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeAllListeners() {
        mListeners.clear();
        mCancelListener = null;
    }

    public void setOnCancelListener(CancelListener listener) {
        mCancelListener = listener;
    }

    public void notifyCancelledListeners() {
        CancelListener listener = mCancelListener;
        if (listener != null) listener.onCancelled();
    }

    public void notifyOnCloseClickedListeners() {
        for (Listener listener : mListeners) listener.onCloseClicked();
    }
}
