package com.calvetec.root.saver.hibernation.pro.ad;

import android.content.Context;

import com.tafayor.tafad.client.AdsClient;

/**
 * Holds the ads client and the consent manager of one screen.
 */
public class AdHelper {
    public static String TAG = "AdHelper";

    private AdsClient mClient;
    private ConsentManager mConsentManager;

    public AdHelper(Context context) {
        mClient = new AdsClient(context.getApplicationContext());
        mConsentManager = new ConsentManager(context.getApplicationContext());
    }

    public AdsClient client() {
        return mClient;
    }

    public ConsentManager getConsentManager() {
        return mConsentManager;
    }
}
