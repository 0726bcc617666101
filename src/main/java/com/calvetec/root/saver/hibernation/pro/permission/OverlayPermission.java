package com.calvetec.root.saver.hibernation.pro.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.calvetec.root.saver.hibernation.pro.App;
import com.tafayor.taflib.helpers.LogHelper;

/**
 * The system's draw-over-other-apps permission, needed by the progress window.
 */
public class OverlayPermission {

    public static boolean hasOverlayPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(App.getContext());
        }
        return true;
    }

    public static void requestOverlayPermission(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
