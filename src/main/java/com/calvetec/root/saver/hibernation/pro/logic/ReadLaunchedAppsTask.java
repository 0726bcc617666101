/*
 * Builds, on a background thread, the list of running user and/or system package names and
 * delivers it to a listener on the main thread. doInBackground loads the exception packages and
 * appends the running apps of each enabled category, each sorted on its own. When close-all is off
 * it removes custom packages from the exceptions. It then removes the remaining exceptions and
 * every persistent package. The enable flags and listener must be set before execute, because
 * doInBackground and onPostExecute read them.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.CustomAppDB;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.db.PersistentAppDB;
import com.calvetec.root.saver.hibernation.pro.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadLaunchedAppsTask extends AsyncTask<Void, Void, Void> {

    Listener mListener;
    List<String> mRunningApps;
    List<String> mExceptionApps;


    /**
     * With both flags left false, doInBackground adds no apps and the listener receives an empty
     * list.
     */
    boolean mEnableUserApps=false;
    boolean mEnableSystemApps=false;

    Handler mHandler;

    public ReadLaunchedAppsTask(Handler handler){
        mHandler = handler;
        mRunningApps = new ArrayList<>();
        mExceptionApps = new ArrayList<>();
    }

    public void setListener(Listener listener){
        mListener = listener;
    }

    public void enableUserApps(boolean enable){
        mEnableUserApps = enable;
    }

    public void enableSystemApps(boolean enable) {
        mEnableSystemApps = enable;
    }



    @Override
    protected Void doInBackground(Void... voids) {
        if(mHandler==null){
            mHandler = new Handler(Looper.getMainLooper());
        }

        List<AppEntity> exceptionList = ExceptionAppDB.getAll();
        for(AppEntity appEntity: exceptionList){
            mExceptionApps.add(appEntity.getPackage());
        }

        // User apps come first and system apps after them, each group alphabetical only within
        // itself.
        if(mEnableUserApps){
            List<String> appList = SystemUtil.getRunningUserApps(App.getContext());

            appList = Util.sortAppsAlpha(appList);

            mRunningApps.addAll(appList);
        }

        if(mEnableSystemApps){
            List<String> appList = SystemUtil.getRunningSystemApps(App.getContext());

            appList = Util.sortAppsAlpha(appList);

            mRunningApps.addAll(appList);
        }


        // A package that is in both CustomAppDB and ExceptionAppDB is kept in the result when
        // close-all is off, because it is dropped from the exception list here before the filter
        // runs.
        if(!App.settings().getCloseAll()){
            List<AppEntity> customList = CustomAppDB.getAll();
            for(AppEntity appEntity: customList){
                mExceptionApps.remove(appEntity.getPackage());
            }
        }


        for(String packageName : mExceptionApps){
            mRunningApps.remove(packageName);
        }

        // Persistent packages are filtered out whatever the close-all setting is.
        List<AppEntity> persistentAppList = PersistentAppDB.getAll();
        for(AppEntity appEntity: persistentAppList){
            mRunningApps.remove(appEntity.getPackage());
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        if(mListener!=null){
            mListener.onReadRunningAppsCompleted(mRunningApps);
        }
    }

    public interface Listener {
        void onReadRunningAppsCompleted(List<String> params);
    }
}
