/*
 * Helpers for Android runtime permissions: checks whether a set of permissions is granted or needs
 * a rationale, starts the storage permission request, and provides two DialogFragments.
 * ErrorDialog shows a message whose OK button finishes the host activity;
 * PermissionRationaleDialog stores the permissions, request code and message in its arguments and,
 * on OK, issues the request from the parent fragment or the activity. Keeping all inputs in
 * argument Bundles lets both dialogs rebuild themselves after the fragment is recreated.
 */
package com.calvetec.root.saver.hibernation.pro.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.R;

public class PermissionUtil {

    public static final String FRAGMENT_DIALOG = "dialog";

    /**
     * The read and write storage permissions are always checked and requested together as one set.
     */
    public static final String[] STORAGE_PERMISSIONS = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns true as soon as any single permission needs a rationale; an empty array returns
     * false.
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String[] permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the callbacks, the localized rationale text, request code 55003 and both storage
     * permissions to EasyPermissions.requestPermissions.
     */
    public static void requestStoragePermissions(Context context, PermissionCallbacks callbacks) {
        EasyPermissions.requestPermissions(
                callbacks,
                context.getResources().getString(R.string.permission_storage_request),
                55003,
                STORAGE_PERMISSIONS);
    }

    /**
     * Checks against the application context, so it can be called without an Activity.
     */
    public static boolean hasStoragePermissionsGranted() {
        return hasPermissionsGranted(App.getContext(), STORAGE_PERMISSIONS);
    }


    public static boolean hasPermissionsGranted(Context context,  String[] requestedPermissions) {
        // Runtime permissions only exist from API 23 (M); earlier versions grant them at install
        // time, so the loop is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : requestedPermissions) {
                // The first permission not granted ends the check with false; an empty array
                // passes and returns true.
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Shows Error dialog.
     */
    public static class ErrorDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "message";
        /**
         * Builds the tag from both simple names, giving "PermissionUtil$ErrorDialog".
         */
        public static String TAG = PermissionUtil.class.getSimpleName()+"$"+ErrorDialog.class.getSimpleName();

        /**
         * The message travels in the arguments Bundle, which the framework keeps across fragment
         * recreation, so onCreateDialog can always read it back.
         */
        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Confirming the error ends the whole host activity, not only the
                            // dialog.
                            activity.finish();
                        }
                    })
                    .create();
        }
    }

    /**
     * Shows OK/Cancel confirmation dialog about requesting permissions.
     */
    public static class PermissionRationaleDialog extends DialogFragment {
        static String KEY_FINISH = "keyFinish";
        static String KEY_MSG = "keyMsg";
        static String KEY_PERMISSIONS = "keyPermissions";
        static String KEY_REQUEST_CODE = "keyRequestCode";
        /**
         * All inputs go into the arguments Bundle rather than fields, so a dialog recreated after
         * rotation still knows what to request and whether to finish.
         */
        public static PermissionRationaleDialog newInstance(String[] permissions
                , int requestCode, String msg, boolean finish) {
            Bundle args = new Bundle();
            args.putStringArray(KEY_PERMISSIONS, permissions);
            args.putInt(KEY_REQUEST_CODE, requestCode);
            args.putString(KEY_MSG, msg);
            args.putBoolean(KEY_FINISH, finish);

            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The values are read into final locals so the click listeners below can use them.
            final String[] permissions = getArguments().getStringArray(KEY_PERMISSIONS);
            final int requestCode = getArguments().getInt(KEY_REQUEST_CODE);
            final boolean finish = getArguments().getBoolean(KEY_FINISH);

            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(KEY_MSG))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is made on the fragment that showed this dialog, or
                            // on the activity, so its results arrive where they are handled.
                            if (getParentFragment() != null) {
                                getParentFragment().requestPermissions(permissions, requestCode);
                            } else {
                                ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling closes the host activity only when the dialog was
                                    // created with finish set to true; otherwise the dialog just
                                    // closes.
                                    if(finish) {
                                        getActivity().finish();
                                    }
                                }
                            })
                    .create();
        }
    }
}
