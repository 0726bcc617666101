/*
 * Owns at most one running close-apps action at a time. Starting a new one first stops the current
 * one. release, stop and cancel all end with no action held. showResult brings MainActivity to the
 * front.
 */
package com.calvetec.root.saver.hibernation.pro.logic.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calvetec.root.saver.hibernation.pro.MainActivity;
import com.calvetec.root.saver.hibernation.pro.permission.OverlayPermission;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;

import java.util.List;

public class ActionManager{


    public static String TAG = ActionManager.class.getSimpleName();

    private Context mContext;

    CloseAppsAction mCloseApps;

    public ActionManager(Context context) {
        mContext = context;
    }

    public void release()
    {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "release");
        stopActions();
    }

    public void cancel()
    {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "cancel");
        cancelActions();
    }

    /**
     * stop and cancel differ only in which call they make on the action; both then drop the
     * reference, so calling either again does nothing.
     */
    public void stopActions()
    {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "stopActions");
        if(mCloseApps != null)
            mCloseApps.stop();

        mCloseApps = null;
    }


    public void cancelActions()
    {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "cancelActions");
        if(mCloseApps != null)
            mCloseApps.cancel();

        mCloseApps = null;
    }



    public void showResult()
    {
        if (Gtaf.isDebug()) LogHelper.log(TAG,"showResult");
        // Android 10 limits activity starts from the background; without overlay permission the
        // launch is skipped instead of attempted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&  !OverlayPermission.hasOverlayPermissionGranted()) {
            return;
        }

        Intent intent = new Intent(mContext, MainActivity.class);
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP with SINGLE_TOP reuses
        // an existing MainActivity and removes any activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    public CloseAppsAction closeApps(Context context,
                                     Context uiContext,
                                     List<String> selectedApps,
                                     boolean dimScreen,
                                     boolean showResult)
    {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "mCloseApps");
        if (mCloseApps != null){
            if (Gtaf.isDebug()) LogHelper.log(TAG, "mCloseApps != null");
            mCloseApps.stop();
        }

        mCloseApps = new CloseAppsAction(context, uiContext, this, selectedApps);
        boolean res = mCloseApps.execute(dimScreen, showResult);
        // If execute reports failure, the reference is dropped and the caller gets null, so no
        // failed action stays held.
        if (!res) mCloseApps = null;

        return (res)? mCloseApps : null;
    }
}
