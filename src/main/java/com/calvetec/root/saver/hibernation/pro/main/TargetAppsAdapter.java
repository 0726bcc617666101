/*
 * Binds TargetAppEntry items to rows showing an app's label and icon, and offers a long-press menu
 * whose remove action deletes the entry. A delete goes to one of two databases, picked by the
 * close-all setting, and posts the matching EventBus event. The entry is then dropped from the
 * in-memory list and the rows are redrawn. The activity and the adapter are held through weak
 * references, so rows and menus quietly do nothing once the activity is gone.
 */
package com.calvetec.root.saver.hibernation.pro.main;

import android.app.Activity;
import android.content.Context;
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
import com.calvetec.root.saver.hibernation.pro.db.CustomAppDB;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.events.ExceptionListChangedEvent;
import com.calvetec.root.saver.hibernation.pro.events.TargetAppListChangedEvent;
import com.calvetec.root.saver.hibernation.pro.logic.AppController;
import com.calvetec.root.saver.hibernation.pro.model.TargetAppEntry;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.tafayor.taflib.helpers.ThemeHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TargetAppsAdapter
        extends RecyclerView.Adapter<TargetAppsAdapter.RecyclerViewHolder> {
    public static String TAG = "TargetAppsAdapter";
    /**
     * Held weakly so the adapter does not keep the activity alive; each use checks for null or
     * relies on the activity still existing.
     */
    private WeakReference<Activity> mActivityPtr;
    private Context mContext;
    private List<TargetAppEntry> mData;
    AppController mAppController;



    public TargetAppsAdapter(Activity activity) {

        super();
        mActivityPtr = new WeakReference<Activity>(activity);
        mContext = activity.getApplicationContext();
        mData = new ArrayList<>();

    }

    /**
     * Returns null for any position outside 0..size-1. For example, -1 from a row that has already
     * left the adapter gives null instead of an exception.
     */
    public TargetAppEntry getItem(int position) {
        TargetAppEntry entry = null;
        if( position >=0 && position < mData.size()) {
            entry = mData.get(position);
        }
        return entry;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater
                .from(mActivityPtr.get())
                .inflate(R.layout.row_target_selected_app, viewGroup, false);

        return new RecyclerViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder viewHolder, int position) {
        // Once the activity is collected, binding is skipped and the row keeps whatever it last
        // showed.
        Activity activity = mActivityPtr.get();
        if (activity == null )
            return;


        TargetAppEntry item = mData.get(position);

        viewHolder.appName.setText(item.getAppTitle());
        viewHolder.appIcon.setImageDrawable(item.getAppIcon());


    }


    /**
     * A null list becomes an empty list. Otherwise the caller's list itself is kept, so later
     * removals in deleteItem change that same list.
     */
    public void setData(List<TargetAppEntry> data) {
        mData = new ArrayList<>();
        if (data != null) {
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class RecyclerViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        public static String TAG = "TargetAppsAdapter$RecyclerViewHolder";
        public ImageView appIcon;
        public TextView appName;
        private WeakReference<TargetAppsAdapter> mAdapterPtr;
        private Context mContext;

        public RecyclerViewHolder(View view, TargetAppsAdapter adapter) {
            super(view);
            mAdapterPtr = new WeakReference<TargetAppsAdapter>(adapter);
            // Uses the application context, so the holder keeps no reference to an activity.
            mContext = adapter.mContext.getApplicationContext();

            // The theme's selectableItemBackground gives rows the standard pressed feedback. The
            // attribute is resolved against the activity, so the activity must still exist when
            // rows are created.
            view.setBackgroundResource(ThemeHelper.getResourceId(adapter.mActivityPtr.get(), android.R.attr.selectableItemBackground));
            view.setClickable(true);

            view.setOnCreateContextMenuListener(this);
            view.setOnClickListener(this);
            appIcon = view.findViewById(R.id.app_icon);
            appName = view.findViewById(R.id.app_name);
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            TargetAppsAdapter adapter = mAdapterPtr.get();
            if (adapter == null )
                return;


            if (adapter.mActivityPtr.get() != null) {

                MenuInflater inflater = adapter.mActivityPtr.get().getMenuInflater();
                inflater.inflate(R.menu.context_menu_target_apps, menu);

                // Each item gets this holder's listener, so a menu click is resolved against the
                // row that opened the menu.
                for (int i = 0, n = menu.size(); i < n; i++)
                    menu.getItem(i).setOnMenuItemClickListener(mOnMyActionClickListener);
            }


        }

        private final MenuItem.OnMenuItemClickListener mOnMyActionClickListener
                = new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                TargetAppsAdapter adapter = mAdapterPtr.get();
                if (adapter == null )
                    return false;

                // getAdapterPosition can be -1 if the row was removed meanwhile. deleteItem then
                // finds no entry through getItem and changes nothing.
                int pos = getAdapterPosition() ;

                // Only the remove action is handled here. Returning false for other items leaves
                // them to the default menu handling.
                if (item.getItemId() != R.id.action_remove) {
                    return false;
                }
                adapter.deleteItem(pos);

                return true;
            }
        };

    }

    static class holder {
    }

    /**
     * Deletes the stored record before touching the list. With close-all on, the entry is treated
     * as an exception and ExceptionAppDB is used; otherwise it is a custom target in CustomAppDB.
     * Each branch posts its own event so other screens can reload. Example: removing position 2
     * from five rows deletes that entity, leaves four rows and redraws them all.
     */
    private void deleteItem(int pos ) {

        TargetAppEntry entry = getItem(pos);
        if ( entry != null ) {
            if( SettingsHelper.i().getCloseAll() ){
                ExceptionAppDB.delete(entry.getEntity());
                EventBus.getDefault().post(new ExceptionListChangedEvent());
            }else {
                CustomAppDB.delete(entry.getEntity());
                EventBus.getDefault().post(new TargetAppListChangedEvent());
            }
            mData.remove(pos);


            notifyDataSetChanged();
        }

    }


    /**
     * Writes the entry's current entity back through CustomAppDB.update, then redraws every row.
     */
    private void toggleEnableItem(int pos ) {

        TargetAppEntry entry = getItem(pos);
        CustomAppDB.update(entry.getEntity());
        notifyDataSetChanged();

    }
}
