/*
 * Builds the list of TargetAppEntry items shown as targets, on a background thread. The source is
 * ExceptionAppDB when close-all is on and CustomAppDB otherwise. Uninstalled packages are dropped,
 * and the rest are grouped into user and system apps, each sorted by label. The joined list is
 * sorted again by label, then filtered by enabled state and by the close settings for each
 * category, and wrapped as entries. The result is returned from doInBackground and forwarded to
 * the listener.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.CustomAppDB;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.model.TargetAppEntry;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.tafayor.taflib.helpers.PackageHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadTargetAppsTask extends AsyncTask<Void, Void, List<TargetAppEntry>> {

    Listener mListener;

    Handler mHandler;

    /**
     * Orders entities by their display labels using the default-locale Collator, looking each
     * label up on every comparison, so a sort costs about n log n label lookups.
     */
    private static final Comparator<AppEntity> ALPHA_COMPARATOR = new Comparator<AppEntity>() {
        private final Collator sCollator = Collator.getInstance();
        @Override
        public int compare(AppEntity a1, AppEntity a2) {
            String a1Label = PackageHelper.getAppLabel(App.getContext(), a1.getPackage());
            String a2Label = PackageHelper.getAppLabel(App.getContext(), a2.getPackage());
            return sCollator.compare(a1Label, a2Label);
        }
    };

    public ReadTargetAppsTask(Handler handler){
        mHandler = handler;
    }


    public void setListener(Listener listener){
        mListener = listener;
    }

    
    @Override
    protected List<TargetAppEntry> doInBackground(Void... voids) {
        if(mHandler==null){
            mHandler = new Handler(Looper.getMainLooper());
        }


        List<AppEntity> appList = null;
        if(App.settings().getCloseAll()){
            appList = ExceptionAppDB.getAll();
        }else{
            appList = CustomAppDB.getAll();
        }

        List<AppEntity> userApps = new ArrayList<>();
        List<AppEntity> systemApps = new ArrayList<>();

        for (AppEntity entity : appList) {
            if (!PackageHelper.isPackageInstalled(App.getContext(), entity.getPackage()))
                continue;

            if (SystemUtil.isSystemApp(entity.getPackage())) {
                systemApps.add(entity);
            } else {
                userApps.add(entity);
            }
        }

        // The source list is emptied and refilled in place, so it ends up holding only installed
        // apps: user apps first, then system apps.
        appList.clear();

        // Sort the apps in alphabetical order
        Collections.sort(userApps, ALPHA_COMPARATOR);
        Collections.sort(systemApps, ALPHA_COMPARATOR);

        appList.addAll(userApps);
        appList.addAll(systemApps);





        List<TargetAppEntry> targetApps = new ArrayList<TargetAppEntry>();

        // This full sort puts the whole list in label order, overriding the user/system grouping.
        // Because Collections.sort is stable, a user app and a system app with equal labels keep
        // the user app first.
        Collections.sort(appList, ALPHA_COMPARATOR);

        for (AppEntity entity : appList) {
            // Disabled apps are left out even when they are installed and listed in the database.
            if (!SystemUtil.isAppEnabled(entity.getPackage())) {
                continue;
            }

            boolean systemApp = SystemUtil.isSystemApp(entity.getPackage());
            // The category check mirrors ReadPersistentAppsTask: system apps need closing system
            // apps enabled, and user apps need closing user apps enabled.
            if(systemApp && !SettingsHelper.i().getCloseSystemApps())
                continue;
            if(!systemApp && !SettingsHelper.i().getCloseUserApps())
                continue;

            TargetAppEntry targetApp = new TargetAppEntry(App.getContext(),entity);

            targetApps.add(targetApp);


        }
        return targetApps;
    }


    @Override
    protected void onPostExecute(List<TargetAppEntry> params) {
        if(mListener!=null){
            mListener.onReadTargetAppsCompleted(params);
        }
    }

    public interface Listener {
        void onReadTargetAppsCompleted(List<TargetAppEntry> params);
    }
}
