package com.calvetec.root.saver.hibernation.pro.permission;

import androidx.fragment.app.Fragment;

/**
 * One runtime-permission request made through a fragment, and what to run once it is granted.
 * The tag tells the caller which of its actions asked.
 */
public class PermissionCallbacks {
    private Fragment mFragment;
    private int mRequestCode;
    private Runnable mOnGranted;
    private String mTag = "";

    public PermissionCallbacks(Fragment fragment, String[] permissions, int requestCode, String rationale, Runnable onGranted) {
        mFragment = fragment;
        mRequestCode = requestCode;
        mOnGranted = onGranted;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void onGranted() {
        mOnGranted.run();
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }
}
