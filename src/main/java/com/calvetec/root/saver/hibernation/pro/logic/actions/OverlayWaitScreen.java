/*
 * Progress overlay shown while apps are force-stopped, with an error layout for app-lock cases.
 * setupView inflates a themed layout with a donut progress view, the current app name, a dim view,
 * a main layout and an error layout. updateProgress hands each update to the UI thread, where
 * onProgressUpdated turns the fraction into a percentage and shows the app label. The close
 * button, the error close view and the error app entry all set mRunning to false, show the
 * stopping text and notify close-click listeners. enableErrorMode and enableDefaultMode swap
 * between the two layouts. The inherited mDimScreen flag sets the dim view's visibility through
 * applyDimFlag.
 */
package com.calvetec.root.saver.hibernation.pro.logic.actions;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.utils.UiUtil;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.PackageHelper;
import com.tafayor.uitasks.UiTaskOverlay;

public class OverlayWaitScreen extends UiTaskOverlay {
    public static String TAG = "OverlayWaitScreen";


    Button mCloseErrorView;
    TextView mAppName;
    View mDimView;
    ImageView mErrorAppIcon;
    TextView mErrorAppName;
    DonutProgress mProgressView;
    View mErrorAppLayout;

    View mErrorLayout;
    View mMainLayout;


    /**
     * Goes through postOnUi so views are only touched on the UI thread, whatever thread reports
     * progress.
     */
    public void updateProgress(float progress, String packageName) {
        // update description and icons
        postOnUi(new Runnable() {
            @Override
            public void run() {
                onProgressUpdated(progress, packageName);
            }
        });
    }


    public OverlayWaitScreen( Context context, Context appContext) {
        super(context, appContext);
    }


    /**
     * Re-reads the dim flag whenever the base class updates the overlay.
     */
    @Override
    public synchronized void onUpdateOverlay() {
        applyDimFlag();
    }


    @Override
    protected View setupView() {
        super.setupView();
        // Inflated with the app's themed context so theme attributes in the layout resolve.
        View dialogView = LayoutInflater.from(UiUtil.getAppThemedContext(mContext)).inflate(R.layout.overlay_wait_screen, null, false);
        dialogView.setClickable(true);

        mAppName = dialogView.findViewById(R.id.app_name);
        mProgressView = dialogView.findViewById(R.id.progress);
        Button closeButton = dialogView.findViewById(R.id.close);
        TextView messageText = dialogView.findViewById(R.id.msg);
        mDimView = dialogView.findViewById(R.id.dim_view);

        mMainLayout = dialogView.findViewById(R.id.main_layout);
        mErrorLayout = dialogView.findViewById(R.id.error_layout);

        mCloseErrorView = dialogView.findViewById(R.id.error_close);

        mErrorAppIcon = dialogView.findViewById(R.id.error_app_icon);
        mErrorAppName = dialogView.findViewById(R.id.error_app_name);

        mErrorAppLayout = dialogView.findViewById(R.id.error_app_layout);


        // Touching the dim view clears dimming and hides the view; returning false lets the touch
        // go on.
        mDimView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (Gtaf.isDebug())
                    LogHelper.log(TAG, "mDimView OnTouchListener  ");

                undim();
                applyDimFlag();

                return false;
            }
        });

        applyDimFlag();

        // Max 100 matches the percentage scale used in onProgressUpdated.
        mProgressView.setMax(100);
        mProgressView.setProgress(0);
        mProgressView.setText(mContext.getResources().getString(R.string.msg_starting));

        // Same steps as closeOverlay: mRunning comes from the base class, and listeners treat this
        // as a cancel.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRunning = false;
                mProgressView.setText(mContext.getResources().getString(R.string.msg_stopping));
                // notify.
                notifyOnCloseClickedListeners();
            }
        });


        mCloseErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeOverlay();
            }
        });


        // small caps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAppName.setFontFeatureSettings("smcp");
        }


        return dialogView;
    }


    // should be executed on the overlay, you can use onUI call OR use the postOnUi.
    protected void onProgressUpdated(float progress, String packageName) {

        mProgressView.setProgress(progress * 100);
        mProgressView.setText((int) (progress * 100) + "%");

        if (packageName!=null) {
            String appName = getAppName(packageName);
            if (!appName.isEmpty()) {
                mAppName.setText(appName);
            }
        }


    }

    /**
     * Shows the locking app's label and icon; tapping that entry closes the overlay like the error
     * close view. The main layout is hidden in favour of the error layout.
     */
    @Override
    public void enableErrorMode(String packageName) {
        super.enableErrorMode(packageName);

        mErrorAppName.setText(PackageHelper.getAppLabel(mContext, packageName));
        mErrorAppIcon.setImageDrawable(PackageHelper.getAppIcon(mContext, packageName));

        mErrorAppLayout.setClickable(true);
        mErrorAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeOverlay();
            }
        });


        mMainLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the main layout after an error-mode switch.
     */
    @Override
    public void enableDefaultMode() {
        super.enableDefaultMode();

        mMainLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing before setupView, when mDimView is still null.
     */
    private void applyDimFlag() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "applyDimFlag");

        if (mDimView != null) {

            if (Gtaf.isDebug())
                LogHelper.log(TAG, "mDimScreen " + mDimScreen);

            if (mDimScreen) {
                mDimView.setVisibility(View.VISIBLE);
            } else {
                mDimView.setVisibility(View.GONE);
            }
        }

    }


    void closeOverlay() {
        mRunning = false;
        mProgressView.setText(mContext.getResources().getString(R.string.msg_stopping));
        // notify.
        notifyOnCloseClickedListeners();
    }


    /**
     * Any lookup failure returns "", which onProgressUpdated treats as "keep the current name".
     */
    private String getAppName(String pkgName) {
        try {
            return PackageHelper.getAppLabel(mContext, pkgName);
        } catch (Exception e) {
            // the app may no longer be installed.
            return "";
        }
    }
}
