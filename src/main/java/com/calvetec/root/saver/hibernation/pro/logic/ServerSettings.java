/*
 * Keeps a per-package boolean in its own shared preferences file, recording whether a package's
 * icon matched the platform default. SystemUtil reaches it through i() so it can reuse stored
 * results instead of comparing icons again.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.content.Context;

import com.calvetec.root.saver.hibernation.pro.App;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.BasePrefsHelper;
import com.tafayor.taflib.helpers.LogHelper;

public class ServerSettings
    extends BasePrefsHelper
{
    static public String TAG = "ServerSettings";
    static public String SHARED_PREFERENCES_NAME = "serverPrefs";

    static public String KEY_PREF_IS_ESSENTIAL_PROCESS = "prefIsEssentialProcess";

    private static ServerSettings sInstance = null;

    /**
     * Synchronized so that concurrent first calls build only one instance, always from the
     * application context.
     */
    static public synchronized ServerSettings i() {
        if (sInstance == null){
            sInstance = new ServerSettings(App.getContext());
        }

        return sInstance;
    }

    @Override
    protected String getSharedPreferencesName()
    {
        return SHARED_PREFERENCES_NAME;
    }

    public ServerSettings(Context context)
    {
        super(context);
    }


    public void loadDefaultPrefs()
    {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "loadDefaultPrefs");
    }



    /**
     * Separates "stored false" from "never computed"; isEssentialProcess returns false in both
     * cases.
     */
    public boolean findProcess(String packageName)
    {
        return contains(KEY_PREF_IS_ESSENTIAL_PROCESS, packageName);
    }

    public boolean isEssentialProcess(String packageName)
    {
        return getBoolean(KEY_PREF_IS_ESSENTIAL_PROCESS, packageName, false);
    }

    public void setEssentialProcess(String packageName, boolean value)
    {
        put(KEY_PREF_IS_ESSENTIAL_PROCESS, packageName, value);
    }

}
