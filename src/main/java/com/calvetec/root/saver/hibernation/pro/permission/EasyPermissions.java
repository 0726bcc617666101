package com.calvetec.root.saver.hibernation.pro.permission;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.calvetec.root.saver.hibernation.pro.R;
import com.tafayor.taflib.helpers.MsgHelper;

/**
 * Asks for runtime permissions through a fragment and runs the callbacks' action once all are
 * granted.
 */
public class EasyPermissions {

    public static void requestPermissions(PermissionCallbacks callbacks, String rationale, int requestCode, String... permissions) {
        Fragment fragment = callbacks.getFragment();
        if (PermissionUtil.shouldShowRequestPermissionRationale(fragment, permissions)) {
            PermissionUtil.PermissionRationaleDialog.newInstance(permissions, requestCode, rationale, false)
                    .show(fragment.getChildFragmentManager(), PermissionUtil.FRAGMENT_DIALOG);
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallbacks callbacks) {
        if (callbacks == null || requestCode != callbacks.getRequestCode()) return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) {
            callbacks.onGranted();
        } else if (callbacks.getFragment().getActivity() != null) {
            MsgHelper.toastSlow(callbacks.getFragment().getActivity(), R.string.msg_error_permissionDenied);
        }
    }
}
