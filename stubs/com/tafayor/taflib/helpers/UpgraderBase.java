/*
 * Stand-in for com.tafayor.taflib.helpers.UpgraderBase of the maker's helper library, a billing
 * client. No store can be reached here: the store stand-in below answers every purchase as
 * unpaid, and nothing in the app can make it answer otherwise.
 */
package com.tafayor.taflib.helpers;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public abstract class UpgraderBase {

    interface Store {
        boolean purchase(String key, String sku);
    }

    static Store sStore = new Store() {
        @Override
        public boolean purchase(String key, String sku) {
            return false;
        }
    };

    protected AppCompatActivity mActivity;
    private final String mKey;
    private final String mSku;
    private boolean mEnabled = true;

    public UpgraderBase(AppCompatActivity activity, String key, String sku) {
        mActivity = activity;
        mKey = key;
        mSku = sku;
    }

    protected abstract boolean getSavedProState();

    protected abstract void updateProState(boolean isUpgraded);

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void upgrade() {
        if (!mEnabled || getSavedProState()) return;
        boolean paid = sStore.purchase(mKey, mSku);
        updateProState(paid);
        if (!paid) {
            Toast.makeText(mActivity, "The purchase did not go through.", Toast.LENGTH_LONG).show();
        }
    }
}
