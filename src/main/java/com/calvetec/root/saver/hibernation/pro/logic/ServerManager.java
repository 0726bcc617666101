/*
 * Static entry points that start AppService with one action intent per operation, together with
 * checks on what the service needs before it can run. Every action method goes through
 * startService, which posts to the main looper and uses a foreground start on Android 8.0 and
 * later. The condition checks read accessibility, overlay and write-settings permission.
 * isActivated and isAutoActionActivated also clear their stored flags when those conditions no
 * longer hold. The alert methods send the user to MainActivity, or show a toast when an activity
 * cannot be opened.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.MainActivity;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.permission.OverlayPermission;
import com.calvetec.root.saver.hibernation.pro.permission.PermissionManager;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.utils.FeatureUtil;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.MsgHelper;

import java.util.ArrayList;
import java.util.List;

public class ServerManager {
    private static String TAG = "ServerManager";


    /**
     * Each action helper builds an explicit intent for AppService that carries only an action and
     * no extras; the service decides what the action means.
     */
    public static void requestRelease() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_REQUEST_RELEASE);
        startService(App.getContext(), intent);
    }

    public static void reloadDB() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_RELOAD_DB);
        startService(App.getContext(), intent);
    }


    public static void cancelActions() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_CANCEL_ACTIONS);
        startService(App.getContext(), intent);
    }

    public static void stopThenSleep() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_STOP_THEN_SLEEP);
        startService(App.getContext(), intent);
    }

    public static void hibernateThenSleep() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_HIBERNATE_THEN_SLEEP);
        startService(App.getContext(), intent);
    }

    public static void sendLog() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_SEND_LOG);
        startService(App.getContext(), intent);
    }

    /**
     * Recovery starts the service only if the start conditions hold and at least one of
     * activation, the notification setting or automatic action is on.
     */
    public static void recover() {
        if(    hasStartConditions()
                && (App.settings().getServerActivated()
                ||  App.settings().getShowNotification()
                || SettingsHelper.i().getAutomaticAction())
        ) {
            Intent intent = new Intent(App.getContext(), AppService.class);
            intent.setAction(AppService.ACTION_RECOVER);
            startService(App.getContext(), intent);
        }
    }


    public static void hibernate(String packageName) {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_HIBERNATE);

        // The single package is wrapped in an ArrayList so it travels in the same ARG_APPS extra
        // as the list overload.
        ArrayList<String> targetApps = new ArrayList<>();
        targetApps.add(packageName);
        intent.putExtra(AppService.ARG_APPS, targetApps);

        startService(App.getContext(), intent);
    }

    public static void hibernate(List<String> packageList){
        // The input is copied into an ArrayList because that type is Serializable and can go into
        // the intent; the caller's list is not sent.
        ArrayList<String> arrayList = new ArrayList<>(packageList);
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_HIBERNATE);
        intent.putExtra(AppService.ARG_APPS, arrayList);
        startService(App.getContext(), intent);
    }

    /**
     * This overload sends no ARG_APPS extra at all.
     */
    public static void hibernate() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_HIBERNATE);
        startService(App.getContext(), intent);
    }




    public static void deactivate() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_DEACTIVATE);
        startService(App.getContext(), intent);
    }

    public static void stopActions() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_STOP_ACTIONS);
        startService(App.getContext(), intent);
    }

    public static void activate() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_ACTIVATE);
        startService(App.getContext(), intent);
    }

    /**
     * The accessibility service is always required. Overlay permission is required only when the
     * progress window setting is on.
     */
    public static boolean hasStartConditions(){

        if (!FeatureUtil.isAccessibilityServiceEnabled()) {
            return false;
        } else if (App.settings().getShowProgressWindow() && !OverlayPermission.hasOverlayPermissionGranted()) {
            return false;
        }
        return true;
    }


    /**
     * Automatic actions need the progress window setting and write-settings permission; without
     * the progress window the permission is not even checked.
     */
    public static boolean hasAutoActionConditions(){
        if (!App.settings().getShowProgressWindow()) {
            return false;
        }
        return PermissionManager.canWriteSystemSettings();
    }

    /**
     * Applies the same checks as hasAutoActionConditions and also logs when write permission is
     * missing.
     */
    public static boolean hasSleepConditions() {
        if (!App.settings().getShowProgressWindow())
            return false;

        boolean result = PermissionManager.canWriteSystemSettings();
            if (!result
                    && Gtaf.isDebug())
                LogHelper.log(TAG, "canWriteSystemSettings  " + PermissionManager.canWriteSystemSettings());

        return result;
    }




    /**
     * Has a side effect: when the start conditions are lost, the stored activated flag is set to
     * false, so later reads of the setting also see false.
     */
    public static boolean isActivated(){
        if(!hasStartConditions() && SettingsHelper.i().getServerActivated()) {
            App.settings().setServerActivated(false);
        }
        return SettingsHelper.i().getServerActivated() ;
    }

    /**
     * Activation happens only with the start conditions met, and then only for the notification
     * setting, or for automatic action when its own conditions also hold; otherwise the call does
     * nothing.
     */
    public static void requestActivation(){
        if(ServerManager.hasStartConditions()){
            if(SettingsHelper.i().getShowNotification()){
                ServerManager.activate();
            } else if(SettingsHelper.i().getAutomaticAction()
                    && ServerManager.hasAutoActionConditions()){
                ServerManager.activate();
            }
        }
    }

    /**
     * The service is deactivated only when neither the notification nor automatic action still
     * needs it.
     */
    public static void requestDeactivation(){
            if(!SettingsHelper.i().getShowNotification()
                && !SettingsHelper.i().getAutomaticAction())
                ServerManager.deactivate();
    }




    /**
     * Like isActivated, this turns off the stored automatic-action setting when its conditions
     * fail, then returns the updated value.
     */
    public static boolean isAutoActionActivated(){
        if(!hasAutoActionConditions() && SettingsHelper.i().getAutomaticAction()) {
            SettingsHelper.i().setAutomaticAction(false);
        }
        return SettingsHelper.i().getAutomaticAction() ;
    }




    /**
     * Posting to the main looper lets any thread call this. On Android 8.0 and later
     * startForegroundService obliges the service to call startForeground soon after. Any start
     * failure is only logged, so callers cannot tell whether the service started.
     */
    public static void startService(final Context ctx , final Intent query){


        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        ctx.startForegroundService(query);
                    }else {
                        ctx.startService(query);
                    }

                } catch (Exception e) {
                    LogHelper.logx( e);
                }

            }
        });
    }



    public static void alertAccessibilityError(Context ctx) {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "alertAccessibilityError");

        // Android 10 restricts activity starts from the background, and overlay permission is one
        // of the exemptions; without it only a toast is shown.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || OverlayPermission.hasOverlayPermissionGranted()){
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.setAction(MainActivity.ACTION_ACCESSIBILITY_ERROR);
            // NEW_TASK allows starting from a non-activity context. CLEAR_TOP with SINGLE_TOP
            // reuses an existing MainActivity, which then receives the intent as a new intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ctx.startActivity(intent);

        }else{
            MsgHelper.toastSlow(ctx, R.string.msg_error_accessibilityServiceError);
        }
    }



    public static void alertStartConstraints(Context ctx) {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            || OverlayPermission.hasOverlayPermissionGranted()){
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.setAction(MainActivity.ACTION_CHECK_START_PERMISSIONS);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ctx.startActivity(intent);
        }else{


            // This branch is reached only on Android 10 or later without overlay permission, so
            // the overlay message is the one shown.
            if(!OverlayPermission.hasOverlayPermissionGranted()) {
                MsgHelper.toastSlow(ctx, R.string.perm_msg_enableOverlayPermission);

            }else if(!FeatureUtil.isAccessibilityServiceEnabled()){
                MsgHelper.toastSlow(ctx, R.string.perm_msg_enableAccessibility);
            }
        }
    }

    /**
     * Same routing as alertStartConstraints. On Android 10 or later without overlay permission,
     * the toast appears only if write-settings permission is also missing.
     */
    public static void alertSleepConstraints(Context ctx) {

        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            || OverlayPermission.hasOverlayPermissionGranted()){
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.setAction(MainActivity.ACTION_CHECK_SLEEP_PERMISSIONS);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ctx.startActivity(intent);
        }else{
            boolean hasWritePermission = PermissionManager.canWriteSystemSettings();
            if(!hasWritePermission) {
                MsgHelper.toastSlow(ctx, R.string.perm_msg_writeSettings);
            }
        }
    }



}
