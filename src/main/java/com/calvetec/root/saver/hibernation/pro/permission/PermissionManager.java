/*
 * Builds AlertDialogs that explain a missing permission or device setting and, from the positive
 * button, open the matching system settings screen, alongside checks that report whether each
 * condition already holds. Each create method composes its message text and a Runnable, then hands
 * both to one of the createRequestPermissionDialog overloads, which add the app name as title, the
 * launcher icon and the theme's customDialog style. The Runnables start settings screens from
 * application contexts, so every intent carries FLAG_ACTIVITY_NEW_TASK, and several fall back to
 * the general Settings screen when the specific one cannot be opened. Every create method returns
 * the dialog without showing it, so callers must call show themselves.
 */
package com.calvetec.root.saver.hibernation.pro.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.utils.Util;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.AccessibilityHelper;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.ResHelper;
import com.tafayor.taflib.helpers.ThemeHelper;

public class PermissionManager {
    public static String TAG = "PermissionManager";

    /**
     * Explains that the accessibility service stopped working and lists three numbered remedies;
     * the positive button sends the user to accessibility settings so the service can be
     * re-enabled.
     */
    public static AppCompatDialog createAccessibilityErrorDialog(final Activity activity) {
        final Context context = App.getLocalizedContext();
        // The message is concatenated in order: the error text, a blank line, the help heading
        // followed by " : ", another blank line, then lines "1 : ", "2 : " and "3 : ", each
        // holding one localized fix and ending with " \n".
        String msg  = context.getResources().getString(R.string.msg_error_accessibilityServiceError) +"\n\n";
        msg += context.getResources().getString(R.string.uiHelp_stopped_working) + " : " ;
        msg += "\n\n";
        msg += "1 : " + context.getResources().getString(R.string.uiHelp_stopped_working_fix_1) + " \n";
        msg += "2 : " + context.getResources().getString(R.string.uiHelp_stopped_working_fix_2) + " \n";
        msg += "3 : " + context.getResources().getString(R.string.uiHelp_stopped_working_fix_3) + " \n";

        return createRequestPermissionDialog(activity, msg, R.string.perm_action_openSettings,
                new Runnable() {
            public void run() {
                try {
                    AccessibilityHelper.openAccessibilitySettingsForEnable(context);
                } catch(Exception e) {
                    LogHelper.logx(e);
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    // The context here is the application context rather than an Activity, and
                    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                    // non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Settings.System.canWrite only exists from API 23 (M), where writing system settings became a
     * special permission the user grants in settings.
     */
    public static boolean canWriteSystemSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(App.getLocalizedContext());
        }
        // Below API 23 the permission is granted at install time, so the check reports true
        // without asking the system.
        return true;
    }

    public static AppCompatDialog createRequestWriteSettingsPermissionDialog(final Activity activity) {
        return createRequestPermissionDialog(activity, R.string.perm_msg_writeSettings,
                R.string.perm_action_openSettings,
                new Runnable() {
                    public void run() {
                        showWriteSettingsPermissionSetting();
                    }
                });
    }

    public static void showWriteSettingsPermissionSetting() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The "package:" URI opens the write-settings toggle for this app specifically rather
            // than the list of all apps.
            intent.setData(Uri.parse("package:" + App.getContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getContext().startActivity(intent);
        } catch(Exception e) {
            // When the dedicated screen is unavailable, the exception is logged and general
            // Settings opens instead.
            LogHelper.logx(e);
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getContext().startActivity(intent);
        }
    }


    /**
     * Asks the user to change one or both lock-related settings; the flags choose which lines
     * appear, and onDismissCallback is forwarded so the caller hears when the dialog closes.
     */
    public static AppCompatDialog createRequestLockChanges(final Activity activity
            , boolean powerButtonLine, boolean lockAfterScreenOffTimeoutLine, Runnable onDismissCallback) {

        // Lines are prefixed with "* "; with both flags true the message reads "* power-button
        // text\n\n* timeout text", with one flag only its line appears, and with neither the
        // message is empty.
        String msg = "";
        if (powerButtonLine) {
            msg += "* " + ResHelper.getResString(App.getLocalizedContext(), R.string.perm_msg_powerButtonInstantlyLocks) + "\n\n";
        }

        if (lockAfterScreenOffTimeoutLine) {
            msg += "* " + ResHelper.getResString(App.getLocalizedContext(), R.string.perm_msg_lockAfterScreenOffTimeout) ;
        }
        // The settings Runnable only logs a failure and opens no fallback, since it already
        // targets the general Settings screen.
        return createRequestPermissionDialog(activity, msg, R.string.perm_action_openSettings,
                new Runnable() {
                    public void run() {
                        try {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getContext().startActivity(intent);
                        } catch(Exception e) {
                            LogHelper.logx(e);
                        }
                    }
                },
                onDismissCallback);
    }


    /**
     * Reads the lock-after-screen-off timeout through Util and compares it with 15000, the value
     * labelled 15 seconds.
     */
    public static boolean isLockAfterScreenOffTimeoutEnough() {
        long currentValue = Util.getLockAfterScreenOffTimeout();
        if(Gtaf.isDebug()) LogHelper.log(TAG, "getLockAfterScreenOffTimeout " + currentValue);

        // For example, a timeout of 5000 returns false and 30000 returns true; exactly 15000
        // counts as enough because the comparison is >=.
        return (currentValue >= (1000*15)); // 15 seconds

    }

    public static AppCompatDialog createRequestLockAfterScreenOffTimeout(final Activity activity) {
        return createRequestPermissionDialog(activity, R.string.perm_msg_lockAfterScreenOffTimeout,
                R.string.perm_action_openSettings,
                new Runnable() {
                    public void run() {
                        try {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getContext().startActivity(intent);
                        } catch(Exception e) {
                            LogHelper.logx(e);
                        }
                    }
                });
    }



    public static boolean isPowerButtonInstantlyLocksDeactivated() {
        // Inverts Util.isPowerButtonInstantlyLocksOn, so true means the power-button-locks setting
        // is off.
        return ((Util.isPowerButtonInstantlyLocksOn())==false);
    }


    public static AppCompatDialog createRequestPowerButtonInstantlyLocks(final Activity activity) {
        return createRequestPermissionDialog(activity, R.string.perm_msg_powerButtonInstantlyLocks,
                R.string.perm_action_openSettings,
                new Runnable() {
                    public void run() {
                        try {
                            // Tries the security settings screen first, where the power-button
                            // lock option is expected, and falls back to general Settings if that
                            // launch throws.
                            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getContext().startActivity(intent);
                        } catch(Exception e) {
                            LogHelper.logx(e);
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getContext().startActivity(intent);
                        }
                    }
                });
    }

    public static AppCompatDialog createRequestOverlayPermissionDialog(final Activity activity) {
        return createRequestPermissionDialog(activity, R.string.perm_msg_enableOverlayPermission,
                R.string.perm_action_openSettings,
                new Runnable() {
                    public void run() {
                        // Unlike the other Runnables this one passes the captured activity, not
                        // the application context, and has no try/catch fallback.
                        OverlayPermission.requestOverlayPermission(activity);
                    }
                });
    }

    public static AppCompatDialog createRequestAccessibilityPermissionDialog(final Activity activity) {
        return createRequestPermissionDialog(activity, R.string.perm_msg_enableAccessibility,
                R.string.perm_action_openSettings,
                new Runnable() {
                    public void run() {
                        try {
                            AccessibilityHelper.openAccessibilitySettingsForEnable(App.getLocalizedContext());
                        } catch(Exception e) {
                            LogHelper.logx(e);
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getContext().startActivity(intent);
                        }
                    }
                });
    }



    /**
     * Fragment variant of the int-message dialog: it resolves the host activity from the fragment,
     * so the fragment must be attached when this is called.
     */
    public static AppCompatDialog createRequestPermissionDialog(final Fragment fragment
            , int msgId, int actionBtnTxtId, final Runnable callback) {
        final FragmentActivity activity = fragment.getActivity();
        String title = ResHelper.getResString(App.getLocalizedContext(), R.string.app_name);
        String msg = App.getLocalizedContext().getString(msgId);
        // The dialog theme is read from the customDialog attribute of the activity's theme, so the
        // look follows whichever theme that activity uses.
        int customDialogStyle = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, customDialogStyle);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(actionBtnTxtId, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.run();
            }
        });
        // A null listener on cancel just lets the dialog close without running anything.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }



    /**
     * Convenience overload that passes null for onDismissCallback, so nothing runs beyond the
     * positive-button callback.
     */
    public static AppCompatDialog createRequestPermissionDialog(final Activity activity
            , String message, int actionBtnTxtId, final Runnable callback) {
        return createRequestPermissionDialog(activity, message, actionBtnTxtId, callback, null);

    }

    /**
     * Core string-message overload; both buttons close the dialog, and onDismissCallback, when
     * given, is where the caller learns of that.
     */
    public static AppCompatDialog createRequestPermissionDialog(final Activity activity
            , String message, int actionBtnTxtId, final Runnable callback, final Runnable onDismissCallback) {
        String title = ResHelper.getResString(App.getLocalizedContext(), R.string.app_name);
        int customDialogStyle = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, customDialogStyle);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title
        );
        builder.setMessage(message
        );
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setPositiveButton(actionBtnTxtId, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action callback runs first, so the settings screen is already being launched
                // before onDismissCallback runs.
                callback.run();
                if(onDismissCallback != null) onDismissCallback.run();
            }
        });
        // The dismiss listener covers closes that do not go through the positive button, such as
        // cancel, back press or a touch outside.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(onDismissCallback != null) onDismissCallback.run();
            }
        });

        return builder.create();
    }






    /**
     * Activity variant taking a string resource; unlike the string overload it adds no cancel
     * button and no dismiss hook, so the dialog offers only the action button and can still be
     * closed by back press.
     */
    public static AppCompatDialog createRequestPermissionDialog(final Activity activity
            , int msgId, int actionBtnTxtId, final Runnable callback) {
        String title = ResHelper.getResString(App.getLocalizedContext(), R.string.app_name);
        // The message is resolved through the localized context, not the activity, so it follows
        // the app's chosen language.
        String msg = App.getLocalizedContext().getString(msgId);

        int customDialogStyle = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, customDialogStyle);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(actionBtnTxtId, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.run();
            }
        });
        return builder.create();
    }
}
