/*
 * Builds the main screen: a RAM gauge and four app lists (the selection list, running apps,
 * hibernated apps and persistent apps), each filled by its own background read task that reports
 * back to this fragment. Switches, radio buttons and the add and start buttons write settings
 * through SettingsHelper and then re-run the reads; database changes made elsewhere arrive as
 * EventBus events that trigger the same reads. Each read shows its list's progress bar plus a
 * shared action progress bar. Its completion callback hides its own bar, and hideActionProgress
 * hides the shared one only once all four list bars are gone. onResume samples memory, starts
 * every read and subscribes to events, onPause unsubscribes, and ads are bound in setupAds and
 * filled from onResume or from AdClientListener.
 */
package com.calvetec.root.saver.hibernation.pro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.ad.AdHelper;
import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.CustomAppDB;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.db.PersistentAppDB;
import com.calvetec.root.saver.hibernation.pro.events.ExceptionListChangedEvent;
import com.calvetec.root.saver.hibernation.pro.events.InstalledAppsListChangedEvent;
import com.calvetec.root.saver.hibernation.pro.events.PersistentAppsListChangedEvent;
import com.calvetec.root.saver.hibernation.pro.events.TargetAppListChangedEvent;
import com.calvetec.root.saver.hibernation.pro.logic.AppController;
import com.calvetec.root.saver.hibernation.pro.logic.MemoryUtil;
import com.calvetec.root.saver.hibernation.pro.logic.ReadHibernatedAppsTask;
import com.calvetec.root.saver.hibernation.pro.logic.ReadLaunchedAppsTask;
import com.calvetec.root.saver.hibernation.pro.logic.ReadPersistentAppsTask;
import com.calvetec.root.saver.hibernation.pro.logic.ReadTargetAppsTask;
import com.calvetec.root.saver.hibernation.pro.logic.ServerManager;
import com.calvetec.root.saver.hibernation.pro.logic.SystemUtil;
import com.calvetec.root.saver.hibernation.pro.model.TargetAppEntry;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.pro.ProHelper;
import com.calvetec.root.saver.hibernation.pro.shared.DividerItemDecoration;
import com.calvetec.root.saver.hibernation.pro.ui.FragmentWrapperActivity;
import com.calvetec.root.saver.hibernation.pro.ui.listDialog.DefaultListDialog;
import com.calvetec.root.saver.hibernation.pro.ui.listDialog.Entry;
import com.calvetec.root.saver.hibernation.pro.utils.FeatureUtil;
import com.calvetec.root.saver.hibernation.pro.utils.UiUtil;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tafayor.tafad.ads.AdResource;
import com.tafayor.tafad.client.AdsClient;
import com.tafayor.tafad.client.AdsViewer;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.PackageHelper;
import com.tafayor.taflib.helpers.ThemeHelper;
import com.tafayor.taflib.helpers.ViewHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the four read-task listener interfaces, so each task created in the read methods
 * calls its completion method directly on this fragment.
 */
public class MainFragment  extends Fragment
                        implements
                        ReadHibernatedAppsTask.Listener,
                        ReadLaunchedAppsTask.Listener,
                        ReadPersistentAppsTask.Listener,
                        ReadTargetAppsTask.Listener
{

    /**
     * Tag passed to LogHelper for every debug log line in this class and its nested listeners.
     */
    public static String TAG = "MainFragment";


    /**
     * The hosting activity, set in onCreate; InstalledAppsFactory and ItemSelectionListenerImp
     * copy this value in their constructors, so it must be assigned before they are built.
     */
    Context mContext;
    /**
     * Created in onCreate on the thread running the lifecycle callback, and handed to every read
     * task; runnables posted here run on that same thread, which is where the views are touched.
     */
    protected Handler mUiHandler;
    /**
     * The host activity cast to AppController; onCreate throws ClassCastException if the activity
     * does not implement it. Its post method runs the database work triggered by buttons and
     * dialog selections.
     */
    AppController mAppController;

    TextView mHibernatedAppsCountValue;
    TextView mRunningAppsCountValue;


    View mPersistentAppsPanel;

    /**
     * Looked up in the activity layout rather than the fragment view, and shared by all four reads
     * as a single busy indicator.
     */
    ProgressBar mActionProgress;
    /**
     * One indicator per list; hideActionProgress reads the visibility of all four to decide
     * whether the shared indicator can be hidden.
     */
    ProgressBar mPersistentListProgress;
    ProgressBar mHibernatedListProgress;
    ProgressBar mRunningListProgress;
    ProgressBar mSelectionListProgress;

    protected RecyclerView mListView;
    protected RecyclerView mRunningAppsListView;
    protected RecyclerView mHibernatedAppsListView;
    protected RecyclerView mPersistentAppsListView;

    /**
     * Created in initView; each adapter receives new data only through setData in the matching
     * read-completion callback.
     */
    protected TargetAppsAdapter mAdapter;
    protected RunningAppsAdapter mRunningAppsAdapter;
    protected HibernatedAppsAdapter mHibernatedAppsAdapter;
    protected PersistentAppsAdapter mPersistentAppsAdapter;

    /**
     * Kept in a field so onResume can re-attach it to an installed-apps dialog that outlived a
     * pause.
     */
    protected ItemSelectionListenerImp mItemSelectionListener ;

    protected FloatingActionButton mAddBtn ;

    protected InstalledAppsFactory mInstalledAppsFactory;

    /**
     * Holds the last picker dialog opened by selectApp, or null if none was opened yet.
     */
    protected DefaultListDialog mInstalledAppsDialog;



    protected ImageView mStartBtn;
    ArcProgress mRamProgress;

    /**
     * The three viewers all share the client from mAdHelper, so each requestAd call in showAds
     * takes a separate ad from the same source.
     */
    AdHelper mAdHelper;
    AdsViewer mAdViewer;
    AdsViewer mAdViewer3;
    AdsViewer mAdViewerFooter;
    AdClientListener mAdClientListener;

    /**
     * At most one live task per list: each read method cancels and detaches the previous task
     * before replacing it, so an older, slower read cannot overwrite a newer result.
     */
    ReadTargetAppsTask mReadTargetAppsTask;
    ReadLaunchedAppsTask mReadRunningAppsTask;
    ReadHibernatedAppsTask mReadHibernatedAppsTask;
    ReadPersistentAppsTask mReadPersistentAppsTask;


    TextView mFreeRamView;
    TextView mTotalRamView;
    TextView mUsedRamView;
    TextView mAppListTitle;

    protected static final int LOADER_ID = 1;

    /**
     * Orders picker entries by title using a Collator for the default locale, created once when
     * the class loads, so titles sort by locale rules rather than by raw character codes.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        Collator sCollator = Collator.getInstance();
        @Override
        public int compare(Entry object1, Entry object2) {
            // Only titles are compared; two apps with the same label compare as 0, and
            // Collections.sort, being stable, keeps them in their original order.
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * setup happens in onCreate and initView instead.
     */
    public MainFragment(){
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Logs only when Gtaf.isDebug() returns true.
        if(Gtaf.isDebug())LogHelper.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // Opts in to the options-menu callbacks below, although none of them adds items.
        setHasOptionsMenu(true);

        // Assigned first because the two helper objects built next copy mContext in their
        // constructors.
        mContext = getActivity();

        mUiHandler = new Handler();

        mInstalledAppsFactory = new InstalledAppsFactory(this);
        mItemSelectionListener = new ItemSelectionListenerImp(this);

        // A host that is not an AppController fails here with ClassCastException before any view
        // is created.
        mAppController = (AppController) getActivity();
        mAdClientListener = new AdClientListener(this);
        mAdHelper = mAppController.adHelper();

        // Three viewers are created: content slot, third slot and footer. setupAds attaches them
        // to containers once the view exists, and onDestroy releases them.
        mAdViewer = new AdsViewer(mContext,  mAdHelper.client());
        mAdViewerFooter = new AdsViewer(mContext,  mAdHelper.client());
        mAdViewer3 = new AdsViewer(mContext,  mAdHelper.client());
        // The listener is registered only when ads are enabled, so onAdsReady never fires in
        // builds without ads.
        if(FeatureUtil.hasAds()){
            mAdHelper.client().addListener(mAdClientListener);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds every view, restores the persisted collapse and switch states, and wires all click and
     * check listeners. onResume depends on the fields set here, such as mRamProgress and the
     * progress bars.
     */
    protected void initView(View view){

        mListView = view.findViewById(R.id.list);
        mAddBtn = view.findViewById(R.id.add);
        mRunningAppsListView = view.findViewById(R.id.running_apps_list);
        mHibernatedAppsListView = view.findViewById(R.id.hibernated_apps_list);
        mStartBtn = view.findViewById(R.id.start);
        mRamProgress = view.findViewById(R.id.ram_progress);
        mPersistentAppsListView = view.findViewById(R.id.persistent_apps_list);
        // Found through getActivity(), not the inflated view, because the shared progress bar
        // lives in the activity's layout.
        mActionProgress = getActivity().findViewById(R.id.action_progress);
        mUsedRamView = view.findViewById(R.id.used_ram);
         mTotalRamView = view.findViewById(R.id.total_ram);

        final SwitchCompat userAppsSwitch = view.findViewById(R.id.user_apps);
        final SwitchCompat systemAppsSwitch = view.findViewById(R.id.system_apps);
        mAppListTitle = view.findViewById(R.id.applist_title);
        mRunningAppsCountValue = view.findViewById(R.id.running_apps_count);
        mHibernatedAppsCountValue = view.findViewById(R.id.hibernated_apps_count);
        TextView runningAppsTitleTv = view.findViewById(R.id.running_apps_title);
        TextView hibernatedAppsTitleTv = view.findViewById(R.id.hibernated_apps_title);

        TextView persistentAppsTitleTv = view.findViewById(R.id.persistent_apps_title);

        RadioButton allAppsRadio = view.findViewById(R.id.radio_all_apps);
        RadioButton selectedAppsRadio = view.findViewById(R.id.radio_selected_apps);

        mRunningListProgress = view.findViewById(R.id.running_list_progress);
        mSelectionListProgress = view.findViewById(R.id.selection_list_progress);
        mPersistentListProgress = view.findViewById(R.id.persistent_list_progress);
        mHibernatedListProgress = view.findViewById(R.id.hibernated_list_progress);



        mFreeRamView = view.findViewById(R.id.free_ram);
        final ImageView toggleSelectionListIv =  view.findViewById(R.id.toggle_selection_list);
        final View selectionListContent =  view.findViewById(R.id.selection_list_content);

        final ImageView toggleHiberListIv =  view.findViewById(R.id.toggle_hibernated_list);
        final View hiberListContent =  view.findViewById(R.id.hibernated_list_content);

        final ImageView toggleRunningListIv =  view.findViewById(R.id.toggle_running_list);
        final View runningListContent =  view.findViewById(R.id.running_list_content);

        final ImageView togglePersistentListIv =  view.findViewById(R.id.toggle_persistent_list);
        final View persistentListContent =  view.findViewById(R.id.persistent_list_content);
        mPersistentAppsPanel =  view.findViewById(R.id.persistent_apps_panel);

        ImageView clearPersistentListIv = view.findViewById(R.id.clear_persistent_list);
        ImageView closePersistentAppsIv = view.findViewById(R.id.close_persistent_apps);

        LinearLayoutManager targetAppsLayoutManager = new LinearLayoutManager(mContext);
        LinearLayoutManager persistentAppsLayoutManager;
        LinearLayoutManager hibernatedAppsLayoutManager;
        LinearLayoutManager runningAppsLayoutManager;

        TextView systemAppsTitleTv = view.findViewById(R.id.system_apps_title);
        final ImageView showSystemAppsIv = view.findViewById(R.id.show_system_apps);
        final View systemAppsPanel =  view.findViewById(R.id.system_apps_panel);
        // In pro mode the system-apps panel is hidden; otherwise its tinted eye icon opens a
        // separate screen for system apps.
        if(App.isPro()){
            systemAppsPanel.setVisibility(View.GONE);
        }else {
            Drawable showSystemAppsIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_eye);
            showSystemAppsIv.setImageDrawable(UiUtil.tintIcon(getActivity(), showSystemAppsIcon));
            showSystemAppsIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            showSystemAppsIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // FragmentWrapperActivity chooses which fragment to host from the KEY_FRAGMENT
                    // extra.
                    Intent intent = new Intent(getActivity(), FragmentWrapperActivity.class);
                    intent.putExtra(FragmentWrapperActivity.KEY_FRAGMENT,
                            FragmentWrapperActivity.FRAGMENT_SYSTEM_APPS);
                    startActivity(intent);
                }
            });
        }

        // Tinted once and reused by all four collapsible sections to show the expanded (up) or
        // collapsed (down) state.
        final Drawable arrowUp =  UiUtil.tintIcon(getActivity(), ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_up));
        final Drawable arrowDown =  UiUtil.tintIcon(getActivity(), ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_down));

        // Each collapsible section uses the same pattern: a runnable reads the persisted flag and
        // sets the arrow and content visibility. It runs once now to restore state and again after
        // a click flips the flag. For example, a stored true shows arrowUp and VISIBLE; a click
        // stores false, then shows arrowDown and GONE.
        final Runnable updateSelectionListVisibilityTask = new Runnable() {
            @Override
            public void run() {
                if(SettingsHelper.i().getExpandSelectionList()){
                    toggleSelectionListIv.setImageDrawable(arrowUp);
                    selectionListContent.setVisibility(View.VISIBLE);
                }else{
                    toggleSelectionListIv.setImageDrawable(arrowDown);
                    selectionListContent.setVisibility(View.GONE);
                }
            }
        };
        updateSelectionListVisibilityTask.run();
        toggleSelectionListIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsHelper.i().setExpandSelectionList(!SettingsHelper.i().getExpandSelectionList());
                updateSelectionListVisibilityTask.run();
            }
        });


        // Same collapse pattern for the hibernated list, using its own persisted flag.
        final Runnable updateHibernateListVisibilityTask = new Runnable() {
            @Override
            public void run() {
                if(SettingsHelper.i().getExpandHibernatedList()){
                    toggleHiberListIv.setImageDrawable(arrowUp);
                    hiberListContent.setVisibility(View.VISIBLE);
                }else{
                    toggleHiberListIv.setImageDrawable(arrowDown);
                    hiberListContent.setVisibility(View.GONE);
                }
            }
        };
        updateHibernateListVisibilityTask.run();
        toggleHiberListIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsHelper.i().setExpandHibernatedList(!SettingsHelper.i().getExpandHibernatedList());
                updateHibernateListVisibilityTask.run();
            }
        });


        // Same collapse pattern for the running list.
        final Runnable updateRunningListVisibilityTask = new Runnable() {
            @Override
            public void run() {
                if(SettingsHelper.i().getExpandRunningList()){
                    toggleRunningListIv.setImageDrawable(arrowUp);
                    runningListContent.setVisibility(View.VISIBLE);
                }else{
                    toggleRunningListIv.setImageDrawable(arrowDown);
                    runningListContent.setVisibility(View.GONE);
                }
            }
        };
        updateRunningListVisibilityTask.run();
        toggleRunningListIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsHelper.i().setExpandRunningList(!SettingsHelper.i().getExpandRunningList());
                updateRunningListVisibilityTask.run();
            }
        });

        // Same collapse pattern for the persistent list.
        final Runnable updatePersistentListVisibilityTask = new Runnable() {
            @Override
            public void run() {
                if(SettingsHelper.i().getExpandPersistentList()){
                    togglePersistentListIv.setImageDrawable(arrowUp);
                    persistentListContent.setVisibility(View.VISIBLE);

                }else{
                    togglePersistentListIv.setImageDrawable(arrowDown);
                    persistentListContent.setVisibility(View.GONE);
                }
            }
        };
        updatePersistentListVisibilityTask.run();

        togglePersistentListIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsHelper.i().setExpandPersistentList(!SettingsHelper.i().getExpandPersistentList());
                updatePersistentListVisibilityTask.run();
            }
        });


        // Placeholder text; onResume replaces it with the formatted free-memory size.
        mFreeRamView.setText(" : ");

        /* selection apps list*/
        targetAppsLayoutManager = new LinearLayoutManager(mContext);
        // The selection list shows TargetAppEntry rows from ReadTargetAppsTask; the list is also
        // registered for a context menu.
        mAdapter = new TargetAppsAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setHasFixedSize(true);
        mListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mListView.setLayoutManager(targetAppsLayoutManager);
        mListView.setNestedScrollingEnabled(true);
        registerForContextMenu(mListView);


        /* running apps list*/
        runningAppsLayoutManager = new LinearLayoutManager(mContext);
        // Lets the layout manager measure its height from its children, since each list sits
        // inside a collapsible, nested-scrolling section.
        runningAppsLayoutManager.setAutoMeasureEnabled(true);
        mRunningAppsAdapter = new RunningAppsAdapter(getActivity());
        mRunningAppsListView.setAdapter(mRunningAppsAdapter);
        mRunningAppsListView.setHasFixedSize(true);
        mRunningAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mRunningAppsListView.setLayoutManager(runningAppsLayoutManager);
        mRunningAppsListView.setNestedScrollingEnabled(true);
        registerForContextMenu(mRunningAppsListView);




        /* hibernated apps list*/
        hibernatedAppsLayoutManager = new LinearLayoutManager(mContext);
        hibernatedAppsLayoutManager.setAutoMeasureEnabled(true);
        mHibernatedAppsAdapter = new HibernatedAppsAdapter(getActivity());
        mHibernatedAppsListView.setAdapter(mHibernatedAppsAdapter);
        mHibernatedAppsListView.setHasFixedSize(true);
        mHibernatedAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mHibernatedAppsListView.setLayoutManager(hibernatedAppsLayoutManager);
        mHibernatedAppsListView.setNestedScrollingEnabled(true);
        registerForContextMenu(mHibernatedAppsListView);


        /* persistent apps list*/
        persistentAppsLayoutManager = new LinearLayoutManager(mContext);
        persistentAppsLayoutManager.setAutoMeasureEnabled(true);
        mPersistentAppsAdapter = new PersistentAppsAdapter(getActivity());
        mPersistentAppsListView.setAdapter(mPersistentAppsAdapter);
        mPersistentAppsListView.setHasFixedSize(true);
        mPersistentAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mPersistentAppsListView.setLayoutManager(persistentAppsLayoutManager);
        mPersistentAppsListView.setNestedScrollingEnabled(true);
        registerForContextMenu(mPersistentAppsListView);


            // mutate() gives this drawable its own state, so tinting it does not alter other users
            // of the same resource.
            Drawable deleteAllDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_delete_all).mutate();
            clearPersistentListIv.setImageDrawable(UiUtil.tintIcon(getActivity(), deleteAllDrawable));
            clearPersistentListIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Clears the persistent list on the controller's post. Unless close-all mode is on, its
        // apps are first copied into the custom list and a TargetAppListChangedEvent is posted, so
        // they stay selected. getAll must run before deleteAll, or nothing would be copied.
        clearPersistentListIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppController.post(new Runnable() {
                    @Override
                    public void run() {
                        List<AppEntity> list = PersistentAppDB.getAll();
                        if(!SettingsHelper.i().getCloseAll()){
                            CustomAppDB.add(list);
                            EventBus.getDefault().post(new TargetAppListChangedEvent());
                        }
                        PersistentAppDB.deleteAll();
                        EventBus.getDefault().post(new PersistentAppsListChangedEvent());
                    }
                });
            }
        });

        // setFontFeatureSettings exists only from API 21, so small caps are applied to the titles
        // only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mAppListTitle.setFontFeatureSettings("smcp");
            runningAppsTitleTv.setFontFeatureSettings("smcp");
            hibernatedAppsTitleTv.setFontFeatureSettings("smcp");
            persistentAppsTitleTv.setFontFeatureSettings("smcp");
            systemAppsTitleTv.setFontFeatureSettings("smcp");
        }

        // Takes every package from the persistent list, empties the table, then passes the
        // collected names to ServerManager.hibernate. An empty table leads to no call at all.
        closePersistentAppsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppController.post(new Runnable() {
                    @Override
                    public void run() {
                        List<String> apps = new ArrayList<String>();
                        List<AppEntity>list = PersistentAppDB.getAll();
                        if(!list.isEmpty()){
                            for (AppEntity entry : list){
                                apps.add(entry.getPackage());
                            }
                            PersistentAppDB.deleteAll();

                            ServerManager.hibernate(apps);
                        }
                    }
                });

            }
        });


        // If both the user and system switches are off, user apps are switched on first, so the
        // picker built by InstalledAppsFactory has at least one category. setChecked also fires
        // the user switch listener, which saves the flag again and queues fresh reads.
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!SettingsHelper.i().getCloseSystemApps() && !SettingsHelper.i().getCloseUserApps() ){

                    SettingsHelper.i().setCloseUserApps(true);
                    userAppsSwitch.setChecked(true);
                }
                selectApp();
            }
        });

        // Aborts when the controller's start check fails, applies the same at-least-one-category
        // rule as the add button, then calls ServerManager.hibernate with no arguments.
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mAppController.checkStartConstraints()) return;

                if(!SettingsHelper.i().getCloseSystemApps() && !SettingsHelper.i().getCloseUserApps() ){

                    SettingsHelper.i().setCloseUserApps(true);
                    userAppsSwitch.setChecked(true);
                }
                ServerManager.hibernate();

            }
        });

        // The gauge works on a 0..100 scale with a percent suffix; onResume sets the actual
        // used-memory percentage.
        mRamProgress.setSuffixText("%");
        mRamProgress.setProgress(0);
        mRamProgress.setMax(100);


        // Keeps the rule that at least one category is enabled. This runs before the switch
        // listeners are attached, so the setChecked calls below trigger no reads.
        if(!SettingsHelper.i().getCloseUserApps() && !SettingsHelper.i().getCloseSystemApps() ){
            SettingsHelper.i().setCloseUserApps(true);

        }
        userAppsSwitch.setChecked(SettingsHelper.i().getCloseUserApps());
        // Without pro, the system switch is shown off whatever the stored setting is; the stored
        // value itself is left unchanged here.
        if(!App.isPro()){
            systemAppsSwitch.setChecked(false);
        }else{
            systemAppsSwitch.setChecked(SettingsHelper.i().getCloseSystemApps());
        }

        // Saves the new flag and posts a reload of all four lists, so the posted reads run after
        // the check change has finished.
        userAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                SettingsHelper.i().setCloseUserApps(b);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readRunningApps();
                        readPersistentApps();
                        readHibernatedApps();
                        readTargetApps();
                    }
                });


            }
        });


        systemAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Without pro, turning the switch on shows the pro alert, whose action starts the
                // upgrade. setChecked(false) re-enters this listener with b false, which then
                // saves false and reloads the lists before the outer call returns.
                if (b && !App.isPro()) {
                    ProHelper.alertProFeatureRestriction(getActivity(), new Runnable() {
                               @Override
                               public void run() {
                                   mAppController.upgrader().upgrade();
                               }
                           });
                    compoundButton.setChecked(false);
                    return;
                }

                SettingsHelper.i().setCloseSystemApps(b);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readRunningApps();
                        readPersistentApps();
                        readHibernatedApps();
                        readTargetApps();
                    }
                });
            }
        });

        // Shows the saved close-all mode: the all-apps radio for close-all, otherwise the
        // selected-apps radio.
        if(SettingsHelper.i().getCloseAll()){
            allAppsRadio.setChecked(true);
            selectedAppsRadio.setChecked(false);
        }else{
            allAppsRadio.setChecked(false);
            selectedAppsRadio.setChecked(true);
        }

        // Only the all-apps radio has a listener; its checked state becomes the close-all setting.
        // The persistent list does not depend on it, so that list is not reloaded.
        allAppsRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                SettingsHelper.i().setCloseAll(checked);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readTargetApps();
                        readRunningApps();
                        readHibernatedApps();
                    }
                });

            }
        });

        // Runs last because it looks up ad containers inside the inflated view.
        setupAds(view);

    }



    /**
     * Every read method follows the same order: show the list's progress bar and the shared one
     * via the handler, cancel and detach any previous task so it has no listener to report to,
     * then start a new task that calls back into this fragment.
     */
    private void readTargetApps(){
        if(Gtaf.isDebug())LogHelper.log(TAG, "readTargetApps ");


        mUiHandler.post(new Runnable()
        {
            @Override
            public void run(){
                mSelectionListProgress.setVisibility(View.VISIBLE);
                mActionProgress.setVisibility(View.VISIBLE);
            }
        });
        if(mReadTargetAppsTask != null){
            mReadTargetAppsTask.cancel(true);
            mReadTargetAppsTask.setListener(null);
        }
        // The task gets the UI handler, so its listener calls can be delivered on the UI thread.
        mReadTargetAppsTask = new ReadTargetAppsTask(mUiHandler);
        mReadTargetAppsTask.setListener(this);
        mReadTargetAppsTask.execute();

    }


    /**
     * The user and system flags are read now and fixed for this task, so a settings change needs a
     * new read, which the switch listeners start.
     */
    private void readRunningApps(){

        mUiHandler.post(new Runnable()
        {
            @Override
            public void run() {
                mRunningListProgress.setVisibility(View.VISIBLE);
                mActionProgress.setVisibility(View.VISIBLE);
            }
        });

        if(mReadRunningAppsTask != null){
            mReadRunningAppsTask.cancel(true);
            mReadRunningAppsTask.setListener(null);
        }
        mReadRunningAppsTask = new ReadLaunchedAppsTask(mUiHandler);
        mReadRunningAppsTask.setListener(this);
        mReadRunningAppsTask.enableSystemApps(SettingsHelper.i().getCloseSystemApps());
        mReadRunningAppsTask.enableUserApps(SettingsHelper.i().getCloseUserApps());
        mReadRunningAppsTask.execute();

    }

    /**
     * Reloads the persistent list; unlike the running and hibernated reads it passes no user or
     * system filter.
     */
    private void readPersistentApps(){

        mUiHandler.post(new Runnable()
        {
            @Override
            public void run() {
                mPersistentListProgress.setVisibility(View.VISIBLE);
                mActionProgress.setVisibility(View.VISIBLE);
            }
        });

        if(mReadPersistentAppsTask != null){
            mReadPersistentAppsTask.cancel(true);
            mReadPersistentAppsTask.setListener(null);
        }
        mReadPersistentAppsTask = new ReadPersistentAppsTask(mUiHandler);
        mReadPersistentAppsTask.setListener(this);
        mReadPersistentAppsTask.execute();

    }

    /**
     * Same as readRunningApps, but for hibernated apps, filtered by the current user and system
     * flags.
     */
    private void readHibernatedApps(){

        mUiHandler.post(new Runnable()
        {
            @Override
            public void run() {
                mHibernatedListProgress.setVisibility(View.VISIBLE);
                mActionProgress.setVisibility(View.VISIBLE);
            }
        });

        if(mReadHibernatedAppsTask != null){
            mReadHibernatedAppsTask.cancel(true);
            mReadHibernatedAppsTask.setListener(null);
        }
        mReadHibernatedAppsTask = new ReadHibernatedAppsTask(mUiHandler);
        mReadHibernatedAppsTask.setListener(this);
        mReadHibernatedAppsTask.enableSystemApps(SettingsHelper.i().getCloseSystemApps());
        mReadHibernatedAppsTask.enableUserApps(SettingsHelper.i().getCloseUserApps());
        mReadHibernatedAppsTask.execute();

    }

    /**
     * EventBus delivers these onEvent methods only between registerSticky in onResume and
     * unregister in onPause. A persistent-list change refreshes the persistent and running lists.
     */
    public void onEvent(PersistentAppsListChangedEvent event) {
        readPersistentApps();
        readRunningApps();

    }

    /**
     * A change in installed apps refreshes the running and hibernated lists.
     */
    public void onEvent(InstalledAppsListChangedEvent event) {

        readRunningApps();
        readHibernatedApps();

    }

    /**
     * A change in the custom selection refreshes the selection list and both the running and
     * hibernated lists.
     */
    public void onEvent(TargetAppListChangedEvent event) {

        readTargetApps();
        readRunningApps();
        readHibernatedApps();

    }

    /**
     * A change in the exception list (close-all mode) refreshes the same three lists as a
     * target-list change.
     */
    public void onEvent(ExceptionListChangedEvent event) {
        readTargetApps();
        readRunningApps();
        readHibernatedApps();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(Gtaf.isDebug())LogHelper.log(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        if(Gtaf.isDebug())LogHelper.log(TAG, "onStart");

    }

    @Override
    public void onResume() {
        super.onResume();
        if(Gtaf.isDebug())LogHelper.log(TAG, "onResume");

        // Requests a collection before the memory figures are sampled; the VM may ignore this
        // request.
        System.gc();


        // The gauge gets a percentage, while the three labels get byte counts formatted by
        // Formatter.formatFileSize into a readable size with units.
        mRamProgress.setProgress(MemoryUtil.getUsedMemoryPercent());
        mFreeRamView.setText(Formatter.formatFileSize(mContext, MemoryUtil.getAvailableMemoryInBytes()));
        mUsedRamView.setText(Formatter.formatFileSize(mContext, MemoryUtil.getUsedMemoryInBytes()));
        mTotalRamView.setText(Formatter.formatFileSize(mContext, MemoryUtil.getTotalMemoryInBytes()));
        // The persistent-apps panel is shown only when the show-closing-failure-list setting is
        // on.
        if(App.settings().getShowClosingFailureList()){
            mPersistentAppsPanel.setVisibility(View.VISIBLE);
        }
        else{
            mPersistentAppsPanel.setVisibility(View.GONE);
        }

        // A picker dialog that outlived the pause gets the selection listener attached again.
        if(mInstalledAppsDialog != null){
            mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        }

        // All four reads start on every resume, so the lists reflect changes made while the
        // fragment was paused.
        readHibernatedApps();
        readRunningApps();
        readPersistentApps();
        readTargetApps();

        // With registerSticky, the latest posted sticky event of any subscribed type is delivered
        // at once, which can start another round of reads.
        EventBus.getDefault().registerSticky(this);

        // Ads are shown now only if the client is ready and has ads; otherwise
        // AdClientListener.onAdsReady triggers showAds later.
        if(FeatureUtil.hasAds()){
            if( mAdHelper.client().isReady()
                    && mAdHelper.client().areAdsAvailable()
            ){
                showAds();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(Gtaf.isDebug())LogHelper.log(TAG, "onPause");

        // The read tasks are not cancelled here, so a read finishing after the pause still updates
        // its adapter; only the progress bars are forced hidden.
        EventBus.getDefault().unregister(this);

        hideProgressViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(Gtaf.isDebug())LogHelper.log(TAG, "onStop");
    }

    /**
     * Detaches the fragment from every read task, so a task finishing after destruction has no
     * listener to call, then releases the three ad viewers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(Gtaf.isDebug())LogHelper.log(TAG, "onDestroy");

        if(mReadTargetAppsTask != null){
            mReadTargetAppsTask.setListener(null);
        }
        if(mReadHibernatedAppsTask != null){
            mReadHibernatedAppsTask.setListener(null);
        }
        if(mReadRunningAppsTask != null){
            mReadRunningAppsTask.setListener(null);
        }

        if(mReadPersistentAppsTask != null){
            mReadPersistentAppsTask.setListener(null);
        }
        if(mAdViewer != null) mAdViewer.release();
        if(mAdViewer3 != null) mAdViewer3.release();
        if(mAdViewerFooter != null) mAdViewerFooter.release();
    }



    /**
     * Left empty, so the fragment adds no menu items even though setHasOptionsMenu is true.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }



    /**
     * Hides all five indicators at once, regardless of which reads are still running.
     */
    void hideProgressViews(){
        mActionProgress.setVisibility(View.GONE);
        mPersistentListProgress.setVisibility(View.GONE);
        mRunningListProgress.setVisibility(View.GONE);
        mHibernatedListProgress.setVisibility(View.GONE);
        mSelectionListProgress.setVisibility(View.GONE);


    }

    /**
     * For each enabled ad slot, a viewer that is still showing (for example after the view was
     * re-created) is released, bound to the new containers and hidden until showAd fills it. Only
     * the footer viewer gets a separate content view.
     */
    private void setupAds(View view){

        if(FeatureUtil.showFooterAds()){
            ViewGroup adContainer = view.findViewById(R.id.ad_container_bottom);
            ViewGroup adContent = view.findViewById(R.id.ad_content_bottom);

            if(mAdViewerFooter.isShowing()){
                mAdViewerFooter.release();
            }
            mAdViewerFooter.setAdContainer(adContainer);
            mAdViewerFooter.setAdContent(adContent);
            mAdViewerFooter.hide();
        }
        if(FeatureUtil.showContentAds()){

            ViewGroup adContainer = view.findViewById(R.id.ad_container);
            if(mAdViewer.isShowing()){
                mAdViewer.release();
            }
            mAdViewer.setAdContainer(adContainer);
            mAdViewer.hide();

            ViewGroup adContainer3 = view.findViewById(R.id.ad_container3);
            if(mAdViewer3.isShowing()){
                mAdViewer3.release();
            }
            mAdViewer3.setAdContainer(adContainer3);
            mAdViewer3.hide();
        }
    }

    /**
     * Posted to the UI handler because it is also called from the ads client listener. Each
     * enabled slot requests its own ad, and a null result leaves that slot hidden.
     */
    protected void showAds(){
        if(Gtaf.isDebug())LogHelper.log(TAG, "showAds");

        mUiHandler.post(new Runnable()
        {
            @Override
            public void run(){

                if(FeatureUtil.showFooterAds()){
                    AdResource ad = mAdHelper.client().requestAd();
                    if(ad != null){
                        showAd(mAdViewerFooter, ad);
                    }
                }
                if(FeatureUtil.showContentAds()){

                    AdResource ad = mAdHelper.client().requestAd();
                    if(ad != null){
                        showAd(mAdViewer, ad);
                    }
                    ad = mAdHelper.client().requestAd();
                    if(ad != null){
                        showAd(mAdViewer3, ad);
                    }
                }
            }
        });
    }

    /**
     * Checks isUiAvailable first because it runs from a posted runnable that may execute after
     * detach. It recycles the viewer, inflates a fresh ad layout, hands its title, icon and action
     * views to the viewer, styles the action button from the theme, then shows the ad.
     */
    void showAd(AdsViewer adViewer, AdResource ad){
        if(!isUiAvailable())return;

        adViewer.recycle();


        // Inflated without a parent; the viewer receives the view through setAdView and places it
        // in its container.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.ads_layout, null);
        TextView titleText = contentView.findViewById(R.id.ad_title);
        ImageView imageView = contentView.findViewById(R.id.ad_icon);
        ImageView imageButton = contentView.findViewById(R.id.ad_call_to_action);




        adViewer.setAdView(contentView);
        adViewer.setTitleView(titleText);
        adViewer.setIconView(imageView);
        adViewer.setActionButton(imageButton);

        Drawable actionIcon = UiUtil.tintIcon(getActivity(), R.drawable.ic_getapp);

        ViewHelper.setBackground(mContext, imageButton, ThemeHelper.getResourceId(getActivity(), R.attr.heighlightBackground));
        imageButton.setImageDrawable(actionIcon);

        adViewer.showAd(ad);
        adViewer.show();
    }

    /**
     * True only while the fragment is added, not detaching or being removed, and attached to an
     * activity that is not finishing.
     */
    boolean isUiAvailable(){

        Activity activity = getActivity();
        if(activity == null || activity.isFinishing() || isDetached() || isRemoving() || !isAdded()){
            return false;

        }
        return true;
    }

    /**
     * Static, holding the fragment only through a weak reference, so the shared ads client does
     * not keep a destroyed fragment in memory.
     */
    static class AdClientListener implements AdsClient.Listener {
        WeakReference<MainFragment> outerPtr;
        public AdClientListener(MainFragment instance){
            outerPtr = new WeakReference<>(instance);
        }

        @Override
        public void onClientReady() {
            if(Gtaf.isDebug())LogHelper.log(TAG, "onClientReady ");
        }

        @Override
        public void onAdsReady(List<AdResource> ads) {
            if(Gtaf.isDebug())LogHelper.log(TAG, "onAdsReady " + ads.size());
            MainFragment cls = outerPtr.get();
            if(cls == null) {
                if(Gtaf.isDebug())LogHelper.log(TAG, "outer null ");
                return;
            }

            // showAds is called only when at least one ad arrived; an empty list leaves the slots
            // as they are.
            if(ads.size() > 0){
                cls.showAds();
            }

        }

    }



    /**
     * Hides the shared indicator only when every per-list bar is GONE. For example, if the running
     * read has finished but the hibernated read has not, the indicator stays visible. When the UI
     * is gone it is hidden right away, since no later callback will manage it.
     */
    void hideActionProgress(){
        if(!isUiAvailable()){
            mActionProgress.setVisibility(View.GONE);
            return;
        }


        if(mHibernatedListProgress.getVisibility() == View.GONE
                && mPersistentListProgress.getVisibility() == View.GONE
                && mRunningListProgress.getVisibility() == View.GONE
                && mSelectionListProgress.getVisibility() == View.GONE

        ){
            mActionProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Opens a multi-select picker whose entries come from InstalledAppsFactory and whose
     * selections go to mItemSelectionListener. It is shown only while the UI is available.
     */
    protected void selectApp(){

        int themeId = ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog);

        String title = mContext.getResources().getString(R.string.uiApps_dialogTitle);

        mInstalledAppsDialog = new DefaultListDialog(title, mInstalledAppsFactory);
        mInstalledAppsDialog.setTheme(themeId);
        mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);

        FragmentManager fm = getFragmentManager();
        if(isUiAvailable()) mInstalledAppsDialog.show(fm, DefaultListDialog.TAG);

    }

    /**
     * In close-all mode the package goes to the exception table, otherwise to the custom table. A
     * null name is skipped, and the method returns true in every case.
     */
    protected boolean addApp(String packageName){
        if(packageName != null){
            AppEntity item = new AppEntity(packageName);

            if(SettingsHelper.i().getCloseAll()){
                ExceptionAppDB.add(item);
            }
            else{
                CustomAppDB.add(item);
            }

        }


        return true;
    }



    /**
     * The list title follows the mode: whitelist in close-all mode, custom list otherwise. Here
     * the progress bars are hidden directly, while the other three callbacks post that step to the
     * handler.
     */
    @Override
    public void onReadTargetAppsCompleted(List<TargetAppEntry> appsList) {
        if(Gtaf.isDebug())LogHelper.log("onReadTargetAppsCompleted");

        if(App.settings().getCloseAll()){
            mAppListTitle.setText(R.string.uiMain_whitelist_apps);
        }else{
            mAppListTitle.setText(R.string.uiMain_customList);
        }

        mAdapter.setData(appsList);
        mSelectionListProgress.setVisibility(View.GONE);
        hideActionProgress();
    }

    /**
     * Fills the adapter, then posts the progress update, so hideActionProgress runs after any
     * visibility changes already queued on the handler.
     */
    @Override
    public void onReadPersistentAppsCompleted(List<String> pkgs) {
        mPersistentAppsAdapter.setData(pkgs);
        mUiHandler.post(new Runnable()
        {
            @Override
            public void run() {
                mPersistentListProgress.setVisibility(View.GONE);
                hideActionProgress();
            }
        });
        System.gc();
    }

    @Override
    public void onReadHibernatedAppsCompleted(List<String> pkgs) {
        mHibernatedAppsAdapter.setData(pkgs);
        // The count label shows the list size, for example 12 for a 12-package list.
        mHibernatedAppsCountValue.setText(""+pkgs.size());

        mUiHandler.post(new Runnable()
        {
            @Override
            public void run() {
                mHibernatedListProgress.setVisibility(View.GONE);
                hideActionProgress();

            }
        });
        System.gc();
    }

    @Override
    public void onReadRunningAppsCompleted(List<String> pkgs)
    {
        mRunningAppsAdapter.setData(pkgs);

        // Same flow as the hibernated callback: adapter data, count label, then the posted
        // progress update.
        mRunningAppsCountValue.setText(""+pkgs.size());
        mUiHandler.post(new Runnable()
        {
            @Override
            public void run() {
                mRunningListProgress.setVisibility(View.GONE);
                hideActionProgress();
            }
        });
        System.gc();
    }




    /**
     * Receives picker selections through a weak reference to the fragment, and drops them once the
     * fragment is gone or no longer added.
     */
    static class ItemSelectionListenerImp implements DefaultListDialog.ItemSelectionListener{
        WeakReference<MainFragment> mOuterPtr;
        Context mContext;
        public ItemSelectionListenerImp(MainFragment cls ){
            mContext = cls.mContext;
            mOuterPtr = new WeakReference<>(cls);
        }


        @Override
        public void onItemSelected(Entry entry) {
            // The entry id is taken as the package name; a null id is skipped by addApp and by the
            // check below.
            final String pkg = entry.getId();
            if(Gtaf.isDebug())LogHelper.log("onItemSelected " + pkg);
            final MainFragment outer = mOuterPtr.get();
            if(outer == null || !outer.isAdded()) return;


            // On the controller's post it adds the package to the current mode's table and removes
            // it from the persistent table if present. It then posts the event matching the list
            // it changed, so the fragment reloads.
            outer.mAppController.post(new Runnable() {
                @Override
                public void run() {
                    outer.addApp(pkg);
                    if (pkg != null) {
                        if( PersistentAppDB.exists(pkg)){
                            PersistentAppDB.delete(pkg);
                            EventBus.getDefault().post(new PersistentAppsListChangedEvent());
                        }
                    }

                    if(SettingsHelper.i().getCloseAll()){
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                    }else{
                        EventBus.getDefault().post(new TargetAppListChangedEvent());
                    }

                }
            });
        }



        /**
         * The batch version sends one list-change event after the loop, plus a persistent event
         * only if some package was removed from that table. For example, three entries with one of
         * them persistent produce one list event and one persistent event.
         */
        @Override
        public void onItemsSelected(final List<Entry> entries) {

            if(Gtaf.isDebug())LogHelper.log("onItemsSelected ");
            final MainFragment outer = mOuterPtr.get();
            if(outer == null || !outer.isAdded()) return;


            outer.mAppController.post(new Runnable() {
                @Override
                public void run() {
                    boolean persistentListChanged = false;
                    for (Entry entry : entries) {
                        final String pkg = entry.getId();
                        outer.addApp(pkg);
                        if (pkg != null) {
                            if( PersistentAppDB.exists(pkg)){
                                PersistentAppDB.delete(pkg);
                                persistentListChanged = true;
                            }
                        }
                    }
                    if(SettingsHelper.i().getCloseAll()){
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                    } else{
                        EventBus.getDefault().post(new TargetAppListChangedEvent());
                    }

                    if(persistentListChanged) EventBus.getDefault().post(new PersistentAppsListChangedEvent());

                }
            });
        }



    }

    /**
     * Supplies the picker's rows and icons, holding the fragment weakly and returning nothing
     * useful once it is detached.
     */
    static class InstalledAppsFactory implements DefaultListDialog.EntryFactory {
        Context mContext;
        WeakReference<MainFragment> mOuterPtr;

        public InstalledAppsFactory(MainFragment cls ){
            mContext = cls.mContext;
            mOuterPtr = new WeakReference<>(cls);
        }




        /**
         * Loads the icon for the entry's package, or returns null when the fragment is gone.
         */
        @Override
        public Drawable buildIcon(Entry entry) {
            MainFragment outer = mOuterPtr.get();
            if(outer != null && outer.isAdded()){
                String pkg = entry.getId();
                return PackageHelper.getAppIcon(outer.mContext, pkg);
            }
            return null;
        }

        @Override
        public Drawable buildEndIcon(Entry entry) {
            return null;
        }

        /**
         * Returns null when the fragment is detached. Otherwise it builds a user header followed
         * by sorted user apps, then a system header followed by sorted system apps, each only if
         * that category is enabled. Apps already in the current mode's list are left out. For
         * example, with only user apps on and 5 user apps of which 2 are listed, it returns 1
         * header plus 3 rows.
         */
        @Override
        public List<Entry> buildEntries() {
            MainFragment outer = mOuterPtr.get();
            if(outer == null || !outer.isAdded()) return null;


            List<Entry> sortedUserApps = new ArrayList<Entry>();
            List<Entry> sortedSystemApps = new ArrayList<Entry>();

            List<Entry> entries = new ArrayList<Entry>();


            List<AppEntity> rawExceptionApps;
            // Close-all mode hides apps already in the exception table; custom mode hides those
            // already in the custom table.
            if(SettingsHelper.i().getCloseAll()){
                rawExceptionApps = ExceptionAppDB.getAll();
            }
            else{
                rawExceptionApps = CustomAppDB.getAll();
            }

            // Package names are gathered into a list, and each candidate app is checked against it
            // with contains.
            List<String> exceptionApps = new ArrayList<String>();
            for(AppEntity item : rawExceptionApps){
                exceptionApps.add(item.getPackage());
            }

            if(SettingsHelper.i().getCloseUserApps()){
                List<String> userApps = SystemUtil.getUserApps(mContext, true);

                entries.add(new Entry(mContext.getString(R.string.uiApps_cat_user)));

                for(int i = 0; i<userApps.size(); i++){
                    String pkg = userApps.get(i);

                    if(pkg != null && !exceptionApps.contains(pkg)){
                        String title = PackageHelper.getAppLabel(mContext, pkg);
                        // An app with an empty label is shown under its package name.
                        if(title.isEmpty()) title =pkg;

                        sortedUserApps.add(new Entry(pkg, title));

                    }
                }
                // Sorted separately and appended after its header, so the header stays first in
                // its section.
                Collections.sort(sortedUserApps, ALPHA_COMPARATOR);
                entries.addAll(sortedUserApps);
            }

            if(SettingsHelper.i().getCloseSystemApps()){
                List<String> systemApps = SystemUtil.getSystemApps(mContext, true);
                entries.add(new Entry(mContext.getString(R.string.uiApps_cat_system)));

                for(int i = 0; i<systemApps.size(); i++){
                    String pkg = systemApps.get(i);

                    if(pkg != null && !exceptionApps.contains(pkg)){
                        String title = PackageHelper.getAppLabel(mContext, pkg);
                        if(title.isEmpty()) title =pkg;
                        sortedSystemApps.add(new Entry(pkg, title));
                    }
                }
                // Same filtering and sorting for system apps, appended after the user section.
                Collections.sort(sortedSystemApps, ALPHA_COMPARATOR);
                entries.addAll(sortedSystemApps);
            }

            return entries;

        }
    }



}
