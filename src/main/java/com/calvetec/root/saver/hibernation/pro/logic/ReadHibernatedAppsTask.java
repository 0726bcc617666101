/*
 * Builds, on a background thread, the list of stopped user and/or system package names and hands
 * it to a listener on the main thread. doInBackground first loads the exception packages, then
 * appends the stopped apps for each enabled category, each category sorted on its own. When
 * close-all is off it takes custom packages out of the exception list. It then removes the
 * remaining exceptions and all persistent packages from the result. onPostExecute passes
 * mHibernatedApps to the listener, so setListener and the enable calls must come before execute.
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

public class ReadHibernatedAppsTask extends AsyncTask<Void, Void, Void> {

    Listener mListener;
    List<String> mHibernatedApps;
    List<String> mExceptionApps;
    List<String> mPersistentApps;


    /**
     * Both flags default to false, so if neither enable method is called before execute the result
     * is an empty list.
     */
    boolean mEnableUserApps=false;
    boolean mEnableSystemApps=false;

    Handler mHandler;

    public ReadHibernatedAppsTask(Handler handler){
        mHandler = handler;
        mHibernatedApps = new ArrayList<>();
        mExceptionApps = new ArrayList<>();
        mPersistentApps = new ArrayList<>();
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

        // User apps are appended before system apps, so the result is two separately sorted runs
        // and not one overall alphabetical order.
        if(mEnableUserApps){
            List<String> appList = SystemUtil.getStoppedUserApps(App.getContext());

            appList = Util.sortAppsAlpha(appList);

            mHibernatedApps.addAll(appList);
        }

        if(mEnableSystemApps){
            List<String> appList = SystemUtil.getStoppedSystemApps(App.getContext());

            appList = Util.sortAppsAlpha(appList);

            mHibernatedApps.addAll(appList);
        }


        // With close-all off, packages stored in CustomAppDB are taken out of the exception list,
        // so a package found in both databases survives the exception filter below.
        if(!App.settings().getCloseAll()){
            List<AppEntity> customList = CustomAppDB.getAll();
            for(AppEntity appEntity: customList){
                mExceptionApps.remove(appEntity.getPackage());
            }
        }

        // Remove the apps in the exception list
        for(String packageName : mExceptionApps){
            mHibernatedApps.remove(packageName);
        }

        // Persistent packages are removed last and regardless of the close-all setting, so none of
        // them can reach the listener.
        List<AppEntity> persistentAppList = PersistentAppDB.getAll();
        for(AppEntity appEntity: persistentAppList){
            mHibernatedApps.remove(appEntity.getPackage());
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        // Without a listener the computed list is simply dropped.
        if(mListener!=null){
            mListener.onReadHibernatedAppsCompleted(mHibernatedApps);
        }
    }

    public interface Listener {
        void onReadHibernatedAppsCompleted(List<String> params);
    }
}
