/*
 * Backs a RecyclerView list of package names, one row per app, showing each app's label and icon
 * with buttons to hibernate the app or open its info page. setData supplies the list and the
 * layout manager creates and binds rows. Hibernating and the long-press menu actions remove the
 * package from PersistentAppDB and post a PersistentAppsListChangedEvent on the default EventBus.
 * The add-exception action also adds the package to ExceptionAppDB and posts
 * ExceptionListChangedEvent. The activity is held weakly, and the application context serves
 * package lookups and intents.
 */
package com.calvetec.root.saver.hibernation.pro.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvetec.root.saver.hibernation.pro.MainActivity;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.db.PersistentAppDB;
import com.calvetec.root.saver.hibernation.pro.events.ExceptionListChangedEvent;
import com.calvetec.root.saver.hibernation.pro.events.PersistentAppsListChangedEvent;
import com.calvetec.root.saver.hibernation.pro.logic.AppController;
import com.calvetec.root.saver.hibernation.pro.logic.ServerManager;
import com.calvetec.root.saver.hibernation.pro.utils.UiUtil;
import com.tafayor.taflib.helpers.IntentHelper;
import com.tafayor.taflib.helpers.PackageHelper;
import com.tafayor.taflib.helpers.ThemeHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PersistentAppsAdapter extends RecyclerView.Adapter<PersistentAppsAdapter.RecyclerViewHolder> {
    public static String TAG = "PersistentAppsAdapter";
    private List<String> mData;
    private Context mContext;
    private WeakReference<Activity> mActivityPtr;

    AppController mAppController;

    /**
     * Starts with an empty list, so the adapter reports 0 rows until setData is called.
     */
    public PersistentAppsAdapter(Activity activity) {
        mActivityPtr = new WeakReference<Activity>(activity);
        mContext = activity.getApplicationContext();
        mData = new ArrayList<String>();
    }

    /**
     * Returns null for RecyclerView.NO_POSITION (-1) or any index outside the list, which the menu
     * listener can pass when its row has been removed.
     */
    public String getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns early without binding if the activity has been collected. Each bind installs fresh
     * listeners that capture this row's package.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Activity activity = mActivityPtr.get();
        if (activity == null) {
            return;
        }
        final String entry = mData.get(position);

        holder.appName.setText(PackageHelper.getAppLabel(mContext, entry));
        holder.appIcon.setImageDrawable(PackageHelper.getAppIcon(mContext, entry));
        Drawable infoIcon = UiUtil.tintIcon(activity, R.drawable.ic_app_info);
        Drawable hibernateIcon = UiUtil.tintIcon(activity, R.drawable.ic_hibernate);

        int selectableRef = ThemeHelper.getResourceId(activity,
                android.R.attr.selectableItemBackground);

        holder.showAppInfo.setImageDrawable(infoIcon);

        holder.hibernateApp.setBackgroundResource(selectableRef);

        // The hibernate button only acts when ServerManager.hasStartConditions holds. It first
        // deletes the package from PersistentAppDB and posts the list-changed event, then calls
        // hibernate. Otherwise it asks MainActivity to run its start-permission check, and nothing
        // is removed.
        holder.hibernateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServerManager.hasStartConditions()) {
                    PersistentAppDB.delete(entry);
                    EventBus.getDefault().post(new PersistentAppsListChangedEvent());
                    ServerManager.hibernate(entry);
                } else {
                    ((MainActivity) mActivityPtr.get()).checkPermissionAction(MainActivity.ACTION_CHECK_START_PERMISSIONS);
                }
            }
        });

        holder.showAppInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.showAppInfoPage(mContext, entry);
            }
        });
    }

    /**
     * Stores the caller's list itself, so the caller and the adapter share it. Null yields an
     * empty list, and every visible row is rebound.
     */
    public void setData(List<String> data) {
        mData = new ArrayList<String>();
        if (data != null) {
            mData = data;
        }
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        // Inflated with the activity so the row layout resolves theme attributes; RecyclerView
        // attaches the view itself, hence false.
        View itemLayoutView = LayoutInflater
                .from(mActivityPtr.get())
                .inflate(
                        R.layout.row_target_persistent_app, parent,
                        false);

        // create ViewHolder

        RecyclerViewHolder viewHolder = new RecyclerViewHolder(
                itemLayoutView, this);
        return viewHolder;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view
    // holder
    static class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        public static String TAG = "PersistentAppsAdapter$RecyclerViewHolder";

        public ImageView appIcon;
        public TextView appName;
        public ImageView showAppInfo;
        public ImageView hibernateApp;
        private Context mContext;
        // save the reference to the adapter
        private WeakReference<PersistentAppsAdapter> mAdapterPtr;


        public RecyclerViewHolder(View row, final PersistentAppsAdapter adapter) {
            super(row);

            // Weak back-reference read by the menu code to reach the adapter's list and activity.
            mAdapterPtr = new WeakReference<PersistentAppsAdapter>(adapter);
            mContext = adapter.mContext.getApplicationContext();

            int selectableRef = ThemeHelper.getResourceId(adapter.mActivityPtr.get(),
                    android.R.attr.selectableItemBackground);
            row.setBackgroundResource(selectableRef);
            row.setClickable(true);
            // Long-pressing the row opens the context menu built below. A plain click runs the
            // empty onClick.
            row.setOnCreateContextMenuListener(this);
            row.setOnClickListener(this);


            // Get the ImageView and TextView of the row layout
            appIcon = row.findViewById(R.id.app_icon);
            appName = row.findViewById(R.id.app_name);
            showAppInfo = row.findViewById(R.id.show_app_info);
            hibernateApp = row.findViewById(R.id.hibernate_app);
        }


        @Override
        public void onClick(View v) {
        }


        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            final PersistentAppsAdapter adapter = mAdapterPtr.get();
            if (adapter == null) return;

            // Read when the menu opens; -1 if the row is no longer in the adapter.
            final int position = this.getAdapterPosition();

            if (adapter.mActivityPtr.get() != null) {
                /* Create the menu from the xml */
                MenuInflater inflater = adapter.mActivityPtr.get().getMenuInflater();
                // Unlike the other lists, no item is hidden here. Every inflated item gets the
                // shared listener.
                inflater.inflate(R.menu.context_menu_persistent_apps, menu);
                // Set all the menu items to the listener "mOnMyActionClickListener"

                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setOnMenuItemClickListener(mOnMyActionClickListener);
                }
            }


        }

        private final MenuItem.OnMenuItemClickListener mOnMyActionClickListener
                = new MenuItem.OnMenuItemClickListener() {


            public boolean onMenuItemClick(MenuItem item) {

                final PersistentAppsAdapter adapter = mAdapterPtr.get();

                if (adapter == null) {
                    return false;
                }

                // Position is taken when the item is chosen. The package is only looked up inside
                // a handled case, so an unknown id returns false without a lookup.
                int position = getAdapterPosition();
                String appViewPackage = null;

                switch (item.getItemId()) {
                    case R.id.action_add_exception:
                        // Moving to the exception list runs in this order: add to ExceptionAppDB,
                        // delete from PersistentAppDB, then post both events. Each list's
                        // subscribers are notified only after both tables have changed.
                        appViewPackage = adapter.getItem(position);

                        ExceptionAppDB.add(new AppEntity(appViewPackage));
                        PersistentAppDB.delete(appViewPackage);
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                        EventBus.getDefault().post(new PersistentAppsListChangedEvent());
                        return true;

                    case R.id.action_remove:
                        appViewPackage = adapter.getItem(position);
                        // Only deletes from PersistentAppDB. No other table changes, so only the
                        // persistent-list event is posted.
                        PersistentAppDB.delete(appViewPackage);
                        EventBus.getDefault().post(new PersistentAppsListChangedEvent());
                        return true;

                }
                return false;
            }

        };
    }

}
