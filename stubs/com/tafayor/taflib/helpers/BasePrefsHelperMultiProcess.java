/*
 * Stand-in for com.tafayor.taflib.helpers.BasePrefsHelperMultiProcess of the maker's helper
 * library: the same typed settings, kept in their own file that is reread from disk on each
 * access, so every process sees the latest values.
 */
package com.tafayor.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePrefsHelperMultiProcess extends BasePrefsHelper {

    public BasePrefsHelperMultiProcess(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(getSharedPreferencesName() + "_multiprocess",
                Context.MODE_MULTI_PROCESS);
    }
}
