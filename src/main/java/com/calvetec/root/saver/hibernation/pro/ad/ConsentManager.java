package com.calvetec.root.saver.hibernation.pro.ad;

import android.content.Context;

/**
 * Ad consent. No consent service is reachable, so consent is never required; reset drops the
 * consent the app stored.
 */
public class ConsentManager {
    public static String TAG = "ConsentManager";
    public static String SHARED_PREFERENCES_NAME = "consent";

    private Context mContext;

    public ConsentManager(Context context) {
        mContext = context;
    }

    public boolean isConsentRequired() {
        return false;
    }

    public void reset() {
        mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
