/*
 * Reads the stored persistent packages on a background thread and keeps those that are installed
 * and whose category is allowed by the close settings. It then sorts them and delivers the list to
 * the listener in onPostExecute.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.PersistentAppDB;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.utils.Util;
import com.tafayor.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class ReadPersistentAppsTask extends AsyncTask<Void, Void, Void> {

    Listener mListener;
    List<String> mPersistentApps;


    boolean mEnableUserApps=false;
    boolean mEnableSystemApps=false;

    Handler mHandler;

    public ReadPersistentAppsTask(Handler handler){
        mHandler = handler;
        mPersistentApps = new ArrayList<>();
    }

    public void setListener(Listener listener){
        mListener = listener;
    }



    @Override
    protected Void doInBackground(Void... voids) {
        if(mHandler==null){
            mHandler = new Handler(Looper.getMainLooper());
        }

        List<AppEntity> persistentAppList = PersistentAppDB.getAll();
        for(AppEntity entity: persistentAppList){
            // Entries for packages no longer installed are skipped, so stale database rows never
            // reach the listener.
            if(!PackageHelper.isPackageInstalled(App.getContext(), entity.getPackage()))
                continue;

            // A system app is kept only when closing system apps is enabled, and a user app only
            // when closing user apps is enabled. With both settings off, the list is empty.
            if(SystemUtil.isSystemApp(entity.getPackage()) && !SettingsHelper.i().getCloseSystemApps())
                continue;
            if(!SystemUtil.isSystemApp(entity.getPackage()) && !SettingsHelper.i().getCloseUserApps())
                continue;


            mPersistentApps.add(entity.getPackage());

        }
        Util.sortAppsAlpha(mPersistentApps);

        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        // Nothing is delivered when no listener was set before the task finished.
        if(mListener!=null){
            mListener.onReadPersistentAppsCompleted(mPersistentApps);
        }
    }

    public interface Listener {
        void onReadPersistentAppsCompleted(List<String> params);
    }
}
