/*
 * Builds the upgrade prompt dialog and keeps the stored upgrade flag in step with the settings
 * that need the upgrade. Every dialog entry point resolves its message text and passes it to
 * setupDialog, whose positive button runs the caller's upgrade callback. updateProState first
 * stores the flag and then calls applyProState. applyProState turns off closing system apps when
 * the user is not upgraded and App.FORCE_PRO is off.
 */
package com.calvetec.root.saver.hibernation.pro.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.tafayor.taflib.helpers.ThemeHelper;

public class ProHelper {
    static String TAG = ProHelper.class.getSimpleName();


    /**
     * Uses the fixed pro-feature message and shows the dialog at once. The other getters return
     * the dialog unshown.
     */
    public static void alertProFeatureRestriction(Activity activity, Runnable upgradeCallback) {
        String msg = activity.getResources().getString(R.string.pro_proFeatureDialog_proFeatureMsg);
        AppCompatDialog dialog = ProHelper.getProFeatureMsgDialog(activity, msg, upgradeCallback);
        dialog.show();
    }

    public static AppCompatDialog getProFeatureMsgDialog(Activity activity, String msg, Runnable upgradeCallback) {
        return setupDialog(activity, msg, upgradeCallback);
    }

    public static AppCompatDialog getProFeatureMsgDialog(Activity activity, int msgId, Runnable upgradeCallback) {
        String msg = activity.getResources().getString(msgId);
        return setupDialog(activity, msg, upgradeCallback);
    }

    public static void showProMessage(Activity activity, int msgId, Runnable upgradeCallback) {
        String msg = activity.getResources().getString(msgId);
        AppCompatDialog dialog = setupDialog(activity, msg, upgradeCallback);
        dialog.show();
    }

    /**
     * This only ever switches the setting off. With isPro true, or with FORCE_PRO set, the user's
     * current choice is left as it is.
     */
    public static void applyProState(boolean isPro) {
        if(!isPro && !App.FORCE_PRO) {
            // Disable this feature for non-pro users.
            SettingsHelper.i().setCloseSystemApps(false);
        }
    }

    /**
     * The flag is saved before applyProState runs, so the stored state already matches when the
     * setting is adjusted.
     */
    public static void updateProState(boolean isPro) {
        SettingsHelper.i().setIsAppUpgraded(isPro);

        applyProState(isPro);
    }

    /**
     * App.isPro() decides between the pro and free app names each time this is called, so the
     * title follows the current upgrade state.
     */
    public static String getAppTitle(Context context) {
        if (App.isPro()) {
            return context.getResources().getString(R.string.app_name_pro);
        } else {
            return context.getResources().getString(R.string.app_name_free);
        }
    }

    /**
     * Creates the dialog without showing it. upgradeCallback must be non-null, because the
     * positive button calls run() on it directly.
     */
    private static AppCompatDialog setupDialog(Activity activity, String msg,
                                               final Runnable upgradeCallback) {
        String title = activity.getString(R.string.pro_proFeatureDialog_title);

        // Resolves the customDialog theme attribute of the activity's theme into a style id for
        // the builder.
        int dialogStyle = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, dialogStyle);

        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(R.string.pro_proFeatureDialog_okBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                upgradeCallback.run();

            }
        });
        // With a null listener, the cancel button only dismisses the dialog.
        alertDialogBuilder.setNegativeButton(R.string.pro_proFeatureDialog_cancelBtn, null);


        AppCompatDialog alert = alertDialogBuilder.create();

        return alert;
    }

}
