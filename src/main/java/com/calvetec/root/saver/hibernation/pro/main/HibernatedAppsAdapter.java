/*
 * Backs a RecyclerView list of package names, one row per app, showing each app's label and icon
 * with buttons to launch the app or open its system info page. The owning screen passes the list
 * in through setData. The layout manager then calls onCreateViewHolder and onBindViewHolder. Each
 * holder registers a long-press context menu on its row, and choosing an action there writes the
 * row's package into ExceptionAppDB or CustomAppDB and posts an ExceptionListChangedEvent on the
 * default EventBus.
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

import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.CustomAppDB;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.events.ExceptionListChangedEvent;
import com.calvetec.root.saver.hibernation.pro.logic.AppController;
import com.calvetec.root.saver.hibernation.pro.utils.UiUtil;
import com.tafayor.taflib.helpers.IntentHelper;
import com.tafayor.taflib.helpers.PackageHelper;
import com.tafayor.taflib.helpers.ThemeHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HibernatedAppsAdapter extends RecyclerView.Adapter<HibernatedAppsAdapter.RecyclerViewHolder> {
    public static String TAG = "HibernatedAppsAdapter";
    private List<String> mData;
    private Context mContext;
    /**
     * Held weakly so the adapter does not keep the activity alive; callers of get() must expect
     * null once the activity has been collected.
     */
    private WeakReference<Activity> mActivityPtr;

    AppController mAppController;

    /**
     * The application context is taken here for label, icon and intent calls, and the list starts
     * empty, so getItemCount returns 0 until setData is called.
     */
    public HibernatedAppsAdapter(Activity activity) {
        mActivityPtr = new WeakReference<Activity>(activity);
        mContext = activity.getApplicationContext();
        mData = new ArrayList<String>();
    }

    /**
     * Bounds-checked lookup for the menu code, where the holder position can be
     * RecyclerView.NO_POSITION (-1); for -1 or any index at or past the size it returns null
     * instead of throwing.
     */
    public String getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    /**
     * If the activity has been collected this returns before touching the row, so a recycled row
     * keeps whatever it last showed. The listeners are replaced on every bind, so each one acts on
     * the package now at this position.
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

        // Packages with no launch entry get a disabled start button with the disabled tint, so a
        // click never reaches launchApp for them. Both branches set the enabled flag because
        // holders are reused across rows.
        boolean launchAppEnabled = PackageHelper.isLaunchable(activity,
                entry);
        Drawable startAppIcon;
        if (launchAppEnabled) {
            startAppIcon = UiUtil.tintIcon(activity, R.drawable.ic_start_app);
            holder.startApp.setEnabled(true);
        } else {
            startAppIcon = UiUtil.tintDisabledIcon(activity, R.drawable.ic_start_app);
            holder.startApp.setEnabled(false);
        }

        int selectableRef = ThemeHelper.getResourceId(activity,
                android.R.attr.selectableItemBackground);

        holder.startApp.setImageDrawable(startAppIcon);
        holder.startApp.setBackgroundResource(selectableRef);

        holder.startApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.launchApp(mContext, entry);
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
     * Keeps the caller's list itself, not a copy, so later edits to that list change what getItem
     * and getItemCount see. A null argument becomes an empty list, and notifyDataSetChanged
     * rebinds every visible row.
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
        // Inflated from the activity so theme attributes in the row layout resolve. attachToRoot
        // is false because RecyclerView adds the view to its parent itself.
        View itemLayoutView = LayoutInflater
                .from(mActivityPtr.get())
                .inflate(
                        R.layout.row_target_hibernated_app, parent,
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
        public static String TAG = "HibernatedAppsAdapter$RecyclerViewHolder";

        public ImageView appIcon;
        public TextView appName;
        public ImageView showAppInfo;
        public ImageView startApp;
        private Context mContext;
        // save the reference to the adapter
        private WeakReference<HibernatedAppsAdapter> mAdapterPtr;


        public RecyclerViewHolder(View row, final HibernatedAppsAdapter adapter) {
            super(row);

            // Weak back-reference that the menu callbacks use to read the adapter's data and
            // activity; they return early if it is gone.
            mAdapterPtr = new WeakReference<HibernatedAppsAdapter>(adapter);
            mContext = adapter.mContext.getApplicationContext();

            int selectableRef = ThemeHelper.getResourceId(adapter.mActivityPtr.get(),
                    android.R.attr.selectableItemBackground);
            row.setBackgroundResource(selectableRef);
            row.setClickable(true);
            // This listener makes a long press build the menu in onCreateContextMenu. The row's
            // own click handler does nothing.
            row.setOnCreateContextMenuListener(this);
            row.setOnClickListener(this);


            // Get the ImageView and TextView of the row layout
            appIcon = row.findViewById(R.id.app_icon);
            appName = row.findViewById(R.id.app_name);
            showAppInfo = row.findViewById(R.id.show_app_info);
            startApp = row.findViewById(R.id.start_app);
        }


        @Override
        public void onClick(View v) {
        }


        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            final HibernatedAppsAdapter adapter = mAdapterPtr.get();
            if (adapter == null) return;

            // Read when the menu opens; it is -1 if the row has left the adapter, and getItem then
            // yields null.
            final int position = this.getAdapterPosition();

            if (adapter.mActivityPtr.get() != null) {
                /* Create the menu from the xml */
                MenuInflater inflater = adapter.mActivityPtr.get().getMenuInflater();
                inflater.inflate(R.menu.context_menu_hibernated_apps, menu);
                // Set all the menu items to the listener "mOnMyActionClickListener"

                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setOnMenuItemClickListener(mOnMyActionClickListener);
                }

                /* Hide actions already applied to this app */
                final MenuItem hibernateActionMenuItem = menu.findItem(R.id.action_hibernate);
                final MenuItem excludeActionMenuItem = menu.findItem(R.id.action_add_exception);

                // Actions already recorded for this package are hidden. A package already in
                // CustomAppDB loses the hibernate item and one in ExceptionAppDB loses the
                // add-exception item, so both items can be hidden at once.
                if (CustomAppDB.exists(adapter.getItem(position))) {
                    hibernateActionMenuItem.setVisible(false);
                }
                if (ExceptionAppDB.exists(adapter.getItem(position))) {
                    excludeActionMenuItem.setVisible(false);
                }
            }


        }

        /**
         * One listener is shared by all menu items. It returns true for the two handled ids to
         * mark the selection consumed, and false for any other id.
         */
        private final MenuItem.OnMenuItemClickListener mOnMyActionClickListener
                = new MenuItem.OnMenuItemClickListener() {


            public boolean onMenuItemClick(MenuItem item) {

                final HibernatedAppsAdapter adapter = mAdapterPtr.get();

                if (adapter == null) {
                    return false;
                }
                // The position is read again at click time, so it reflects list changes made after
                // the menu opened.
                int position = getAdapterPosition();
                String appViewPackage = adapter.getItem(position);

                switch (item.getItemId()) {
                    case R.id.action_add_exception:
                        ExceptionAppDB.add(new AppEntity(appViewPackage));
                        EventBus.getDefault().post(new ExceptionListChangedEvent());

                        return true;


                    case R.id.action_hibernate:
                        // Posts the same ExceptionListChangedEvent as the exception action, so
                        // subscribers to that one event type hear about both actions.
                        CustomAppDB.add(new AppEntity(appViewPackage));
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                        return true;

                }
                return false;
            }

        };
    }

}
