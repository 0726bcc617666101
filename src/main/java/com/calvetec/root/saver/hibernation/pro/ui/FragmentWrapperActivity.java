/*
 * Hosts one screen chosen by the KEY_FRAGMENT int extra (settings, about or system apps) under a
 * toolbar with an up button. It finishes at once when that extra is missing or not positive. It
 * implements AppController for the fragments it hosts, handing out the Upgrader and AdHelper it
 * creates and delegating constraint checks and background posting to static MainActivity helpers.
 */
package com.calvetec.root.saver.hibernation.pro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.MainActivity;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.ad.AdHelper;
import com.calvetec.root.saver.hibernation.pro.logic.AppController;
import com.calvetec.root.saver.hibernation.pro.main.SystemAppsFragment;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsFragment;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.calvetec.root.saver.hibernation.pro.pro.ProHelper;
import com.calvetec.root.saver.hibernation.pro.pro.Upgrader;
import com.calvetec.root.saver.hibernation.pro.utils.UiUtil;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LocaleContextWrapper;
import com.tafayor.taflib.helpers.LogHelper;

public class FragmentWrapperActivity extends AppCompatActivity implements AppController
{
	public static String KEY_FRAGMENT = "keyFragment";

	public static String TAG = "FragmentWrapperActivity";

	public static Integer FRAGMENT_SETTINGS = 1;
	public static Integer FRAGMENT_ABOUT = 2;
	public static Integer FRAGMENT_SYSTEM_APPS = 3;
	
	private Context mContext;
	Upgrader mUpgrader;
	AdHelper mAdHelper;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Theme, upgrader and ad helper are set up before super.onCreate. The theme therefore
		// applies to the views created afterwards, and both helpers exist before the superclass
		// restores any saved fragments.
		mContext = this;
		UiUtil.applyTheme(this);
		mUpgrader = new Upgrader(this);
		mAdHelper = new AdHelper(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_wrapper);

		ProHelper.applyProState(SettingsHelper.i().getIsAppUpgraded());

		Intent intent = getIntent();
		
		// A missing extra reads as 0. For example, KEY_FRAGMENT = 2 loads AboutFragment, while 0
		// or a negative value finishes the activity.
		int fragment = intent.getIntExtra(KEY_FRAGMENT, 0);
		if(fragment > 0)
		{

			setupActionbar();

			loadFragment(fragment);
		}else
		{
			finish();
		}
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if( Gtaf.isDebug() )
			LogHelper.log(TAG, "onDestroy" );
	}
	
	private void setupActionbar()
	{
		
		 Toolbar toolbar = findViewById(R.id.toolbar);

	      setSupportActionBar(toolbar);

		ActionBar actionbar = getSupportActionBar();

		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		
		actionbar.setTitle(getResources().getString(R.string.app_name));

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toolbar's navigation icon behaves like the back button.
				onBackPressed();
			}
		});
	}


	private void loadFragment(int fragment)
	{
		// Values with no branch leave this empty Fragment in place.
		Fragment frag = new Fragment();

		// The int is compared with the Integer constants by unboxing them, so values are compared,
		// not object identity.
		if(fragment == FRAGMENT_SETTINGS)
		{
			frag = new SettingsFragment();

		}else if(fragment == FRAGMENT_ABOUT)
		{
			frag = new AboutFragment();

		}else if(fragment == FRAGMENT_SYSTEM_APPS)
		{
			frag = new SystemAppsFragment();
		}

		// replace removes any fragment already in R.id.content, including one the system restored
		// on recreation, before adding the new one.
		getSupportFragmentManager().beginTransaction().
				replace(R.id.content, frag).commit();
	}

	@Override
	public Upgrader upgrader()
	{
		return mUpgrader;
	}

	@Override
	public AdHelper adHelper()
	{
		return mAdHelper;
	}

	@Override
	public boolean checkStartConstraints()
	{
		// Both constraint checks build their dialog with this activity and return whatever
		// MainActivity.showConstraintDialog reports.
		return MainActivity.showConstraintDialog(MainActivity.getStartConstraintDialog(this));
	}

	@Override
	public boolean checkSleepConstraints()
	{
		return MainActivity.showConstraintDialog(MainActivity.getSleepConstraintDialog(this));
	}

	@Override
	public void post(Runnable r)
	{
		MainActivity.postInBackground(r);
	}
}
