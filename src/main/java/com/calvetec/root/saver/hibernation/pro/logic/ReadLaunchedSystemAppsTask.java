/*
 * Loads the system package list through SystemUtil.getSystemApps with its flag set to false and
 * sorts it alphabetically. The list is returned as the AsyncTask result, so onPostExecute receives
 * it directly and forwards it to the listener.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadLaunchedSystemAppsTask extends AsyncTask<Void, Void, List<String>> {

    Listener mListener;
    /**
     * Holds the size of the last loaded list; it stays 0 until doInBackground has finished.
     */
    int mParamCount = 0;

    Handler mHandler;

    public ReadLaunchedSystemAppsTask(Handler handler){
        mHandler = handler;
    }

    public void setListener(Listener listener){
        mListener = listener;
    }


    @Override
    protected List<String> doInBackground(Void... voids) {
        if(mHandler==null){
            mHandler = new Handler(Looper.getMainLooper());
        }
        List<String> systemApps = new ArrayList<>();

        // The sorted result is copied into a new ArrayList, so the list passed to the listener is
        // a fresh ArrayList.
        systemApps.addAll(Util.sortAppsAlpha(SystemUtil.getSystemApps(App.getContext(), false)));

        mParamCount = systemApps.size();

        return systemApps;
    }


    @Override
    protected void onPostExecute(List<String> params) {
        if(mListener!=null){
            mListener.onReadLaunchedAppsCompleted(params);
        }
    }

    public interface Listener {
        void onReadLaunchedAppsCompleted(List<String> params);
    }
}
