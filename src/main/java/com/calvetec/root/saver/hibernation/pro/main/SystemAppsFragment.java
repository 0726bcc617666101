/*
 * Shows the system apps screen and fills its running-apps list from a ReadLaunchedSystemAppsTask.
 * Each onResume starts a fresh read: a progress bar is shown, any earlier task is cancelled and
 * detached, and the new task reports back through onReadLaunchedAppsCompleted. That callback
 * passes the package names to the RunningAppsAdapter and hides the progress bar again. onStop
 * detaches the listener so a read that finishes while the screen is stopped does not reach the
 * fragment. The handler from onCreate is shared by the task and the fragment for posting work to
 * the main thread.
 */
package com.calvetec.root.saver.hibernation.pro.main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.logic.ReadLaunchedSystemAppsTask;
import com.calvetec.root.saver.hibernation.pro.shared.DividerItemDecoration;
import com.calvetec.root.saver.hibernation.pro.ui.listDialog.Entry;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

public class SystemAppsFragment extends Fragment implements ReadLaunchedSystemAppsTask.Listener{
    public static String TAG = "SystemAppsFragment";
    Context mContext;

    protected static final int LOADER_ID = 1;

    protected RecyclerView mListView;

    protected TargetAppsAdapter mAdapter;

    /**
     * Collator orders titles by the default locale's rules rather than by raw character codes.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    protected RecyclerView mRunningAppsListView;

    protected RunningAppsAdapter mRunningAppsAdapter;
    ReadLaunchedSystemAppsTask mReadLaunchedAppsTask;
    ProgressBar mRunningListProgress;
    protected Handler mUiHandler;

    public SystemAppsFragment() {
    }

    /**
     * A Handler made with no arguments binds to the looper of the calling thread, which for
     * onCreate is the main thread. That makes mUiHandler usable for view updates later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the host's options menu; onOptionsItemSelected only
        // passes items on to the superclass.
        setHasOptionsMenu(true);
        mContext = getActivity();
        mUiHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_system_apps, container, false);
        initView(view);
        return view;
    }

    /**
     * Wires up the running-apps list with its adapter, layout manager and dividers, and registers
     * the list for context menus.
     */
    protected void initView(View view) {
        mListView = view.findViewById(R.id.list);

        TextView runningAppsTitle = view.findViewById(R.id.running_apps_title);

        mRunningAppsListView = view.findViewById(R.id.running_apps_list);
        ImageView toggleSelectionList = view.findViewById(R.id.toggle_selection_list);
        view.findViewById(R.id.selection_list_content);
        ImageView toggleRunningList = view.findViewById(R.id.toggle_running_list);
        view.findViewById(R.id.running_list_content);
        ImageView togglePersistentList = view.findViewById(R.id.toggle_persistent_list);
        view.findViewById(R.id.persistent_list_content);
        mRunningListProgress = view.findViewById(R.id.running_list_progress);


        mRunningAppsAdapter = new RunningAppsAdapter(getActivity());
        // The running list is shown without per-row actions on this screen.
        mRunningAppsAdapter.setHideActions(true);
        mRunningAppsListView.setAdapter(mRunningAppsAdapter);
        mRunningAppsListView.setHasFixedSize(true);
        mRunningAppsListView.setLayoutManager(new LinearLayoutManager(mContext));
        mRunningAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL));

        // Long-pressing a row in this list then opens a context menu.
        registerForContextMenu(mRunningAppsListView);

        // setFontFeatureSettings exists only from API 21; "smcp" asks the font for small capitals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            runningAppsTitle.setFontFeatureSettings("smcp");
        }
    }

    /**
     * Shows the progress bar, then replaces any running read with a new one. The old task is
     * cancelled and its listener cleared first, so its late result cannot overwrite the list after
     * the new task's result.
     */
    private void readRunningApps() {
        // The visibility change is posted rather than set directly, so it runs on the thread that
        // owns the views.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunningListProgress.setVisibility(View.VISIBLE);
            }
        });

        if (mReadLaunchedAppsTask != null) {
            mReadLaunchedAppsTask.cancel(true);
            mReadLaunchedAppsTask.setListener(null);
        }
        mReadLaunchedAppsTask = new ReadLaunchedSystemAppsTask(mUiHandler);
        mReadLaunchedAppsTask.setListener(this);
        mReadLaunchedAppsTask.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onActivityCreated");


        // The host must be an AppCompatActivity with a support action bar, or this cast or the
        // setTitle call fails.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setTitle(getResources().getString(R.string.uiMain_system_apps));

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onResume");
        // Called on every resume, so the list is reloaded each time the screen comes back into
        // view.
        readRunningApps();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onStop");

        // Detaches without cancelling, so the task may still finish, but its result is no longer
        // delivered here. The next onResume replaces the task anyway.
        mReadLaunchedAppsTask.setListener(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onDestroy");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when there is an activity that is not finishing, and the fragment is added, not
     * detached and not being removed. Any one failing condition gives false.
     */
    boolean isUiAvailable() {
        Activity activity = getActivity();
        return (activity == null ||
                activity.isFinishing() ||
                this.isDetached() ||
                this.isRemoving() ||
                !isAdded()) ? false : true;
    }

    @Override
    public void onReadLaunchedAppsCompleted(List<String> packages) {
        // The adapter gets the list directly from the callback.
        mRunningAppsAdapter.setData(packages);

        // Hiding the progress bar is posted to the UI handler, so it happens on the main thread
        // whichever thread delivers the result.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunningListProgress.setVisibility(View.GONE);
            }
        });
    }
}
