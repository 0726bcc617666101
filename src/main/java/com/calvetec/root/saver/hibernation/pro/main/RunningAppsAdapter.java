/*
 * Backs a RecyclerView list of package names, one row per app, showing each app's label and icon
 * with buttons to hibernate it or open its info page. The screen supplies the list with setData
 * and may call setHideActions to turn the rows into plain entries that open the info page on tap.
 * When actions are shown, a long-press menu adds the package to ExceptionAppDB or CustomAppDB and
 * posts an ExceptionListChangedEvent. The hide flag is read both when a holder is created and on
 * each bind, so it must be set before rows are created.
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
import com.calvetec.root.saver.hibernation.pro.db.CustomAppDB;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.events.ExceptionListChangedEvent;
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

public class RunningAppsAdapter extends RecyclerView.Adapter<RunningAppsAdapter.RecyclerViewHolder> {
    public static String TAG = "RunningAppsAdapter";
    private List<String> mData;
    private Context mContext;
    private WeakReference<Activity> mActivityPtr;

    /**
     * Read by the holder constructor to drop the buttons and the context menu, and by
     * onBindViewHolder to make the row tap open app info.
     */
    boolean mHideActions = false;
    AppController mAppController;

    public RunningAppsAdapter(Activity activity) {
        mActivityPtr = new WeakReference<Activity>(activity);
        mContext = activity.getApplicationContext();

        mData = new ArrayList<String>();
    }

    /**
     * Only affects holders created after this call and binds done after it. Already-created
     * holders keep their button visibility and menu registration.
     */
    public void setHideActions(boolean hide) {
        mHideActions = hide;
    }

    /**
     * Returns null for -1 or any out-of-range position, so the menu code can ask for a row that
     * has been removed.
     */
    public String getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    /**
     * Skips binding while the activity is collected. Otherwise it rebuilds the row for this
     * package and replaces its listeners.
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
        holder.showAppInfo.setBackgroundResource(selectableRef);

        // Hibernation runs only when ServerManager.hasStartConditions holds. Otherwise
        // MainActivity is asked to check start permissions and the app is left running.
        holder.closeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServerManager.hasStartConditions()) {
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

        // In hide mode the row's tap listener is replaced, so a tap opens the info page instead of
        // running the holder's empty onClick. When the flag is off this listener is never set, and
        // a recycled row keeps the holder's own handler.
        if (mHideActions) {
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.showAppInfoPage(mContext, entry);
                }
            });
        }

    }

    /**
     * Uses the caller's list as is, so it is shared with the caller. Null gives an empty list, and
     * all visible rows are rebound.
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
        // Inflated with the activity for themed attributes; RecyclerView attaches the view itself.
        View itemLayoutView = LayoutInflater
                .from(mActivityPtr.get())
                .inflate(
                        R.layout.row_target_launched_app, parent,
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
        public static String TAG = "RunningAppsAdapter$RecyclerViewHolder";

        public ImageView appIcon;
        public TextView appName;
        public ImageView showAppInfo;
        public ImageView closeApp;
        /**
         * Kept so onBindViewHolder can replace the row's click listener in hide mode.
         */
        public View row;
        private Context mContext;
        // save the reference to the adapter
        private WeakReference<RunningAppsAdapter> mAdapterPtr;


        public RecyclerViewHolder(View row, final RunningAppsAdapter adapter) {
            super(row);

            mAdapterPtr = new WeakReference<RunningAppsAdapter>(adapter);
            mContext = adapter.mContext.getApplicationContext();

            int selectableRef = ThemeHelper.getResourceId(adapter.mActivityPtr.get(),
                    android.R.attr.selectableItemBackground);
            row.setBackgroundResource(selectableRef);
            row.setClickable(true);
            row.setOnClickListener(this);

            this.row = row;

            // Get the ImageView and TextView of the row layout
            appIcon = row.findViewById(R.id.app_icon);
            appName = row.findViewById(R.id.app_name);
            showAppInfo = row.findViewById(R.id.show_app_info);
            // The close button uses the same view id as the hibernate button in the other row
            // layouts.
            closeApp = row.findViewById(R.id.hibernate_app);

            // With actions hidden both buttons are removed from layout with GONE, and the context
            // menu listener is never registered, so a long press opens no menu. With actions shown
            // the menu is registered.
            if (adapter.mHideActions) {
                closeApp.setVisibility(View.GONE);
                showAppInfo.setVisibility(View.GONE);
            } else {
                row.setOnCreateContextMenuListener(this);
            }
        }


        @Override
        public void onClick(View v) {
        }


        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            final RunningAppsAdapter adapter = mAdapterPtr.get();
            if (adapter == null) return;

            // -1 if the row has left the adapter; getItem then returns null.
            final int position = this.getAdapterPosition();

            if (adapter.mActivityPtr.get() != null) {
                /* Create the menu from the xml */
                MenuInflater inflater = adapter.mActivityPtr.get().getMenuInflater();
                inflater.inflate(R.menu.context_menu_running_apps, menu);
                // Set all the menu items to the listener "mOnMyActionClickListener"

                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setOnMenuItemClickListener(mOnMyActionClickListener);
                }

                /* Hide actions already applied to this app */
                final MenuItem hibernateActionMenuItem = menu.findItem(R.id.action_hibernate);
                final MenuItem excludeActionMenuItem = menu.findItem(R.id.action_add_exception);

                // Items for actions already recorded are hidden: hibernate when the package is in
                // CustomAppDB, add-exception when it is in ExceptionAppDB.
                if (CustomAppDB.exists(adapter.getItem(position))) {
                    hibernateActionMenuItem.setVisible(false);
                }
                if (ExceptionAppDB.exists(adapter.getItem(position))) {
                    excludeActionMenuItem.setVisible(false);
                }
            }


        }

        private final MenuItem.OnMenuItemClickListener mOnMyActionClickListener
                = new MenuItem.OnMenuItemClickListener() {


            public boolean onMenuItemClick(MenuItem item) {
                final RunningAppsAdapter adapter = mAdapterPtr.get();

                if (adapter == null) {
                    return false;
                }
                int position = getAdapterPosition();
                // Looked up once before the switch at the position current when the item is
                // chosen; it is null if the row is gone.
                String appViewPackage = adapter.getItem(position);

                switch (item.getItemId()) {
                    case R.id.action_add_exception:


                        ExceptionAppDB.add(new AppEntity(appViewPackage));
                        EventBus.getDefault().post(new ExceptionListChangedEvent());

                        return true;


                    case R.id.action_hibernate:
                        // Adding to CustomAppDB posts ExceptionListChangedEvent, the same event
                        // the exception action posts, so one subscriber covers both.
                        CustomAppDB.add(new AppEntity(appViewPackage));
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                        return true;

                }
                // Any id other than the two handled ones is reported as not consumed.
                return false;
            }

        };
    }

}
