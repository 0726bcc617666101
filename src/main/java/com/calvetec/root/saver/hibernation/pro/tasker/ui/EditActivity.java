package com.calvetec.root.saver.hibernation.pro.tasker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.tasker.bundle.BundleScrubber;
import com.calvetec.root.saver.hibernation.pro.tasker.bundle.PluginBundleManager;
import com.tafayor.taflib.helpers.LocaleContextWrapper;

/**
 * Settings screen that the host opens to create or edit a saved plug-in action.
 */
public final class EditActivity extends AbstractPluginActivity 
{

	RadioButton mHibernateBtn;
	RadioButton mHibernateAndSleepBtn;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrap(base,App.settings().getLanguage()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		BundleScrubber.scrub(getIntent());

		final Bundle forwardedBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		BundleScrubber.scrub(forwardedBundle);

		setContentView(R.layout.tasker_main);

		mHibernateBtn = findViewById(R.id.radio_hibernate);
		mHibernateAndSleepBtn = findViewById(R.id.radio_hibernateAndSleep);

		// Restore from the forwarded bundle only on first creation; after recreation the radio
		// buttons keep their own saved state.
		if (null == savedInstanceState && PluginBundleManager.isBundleValid(forwardedBundle))
		{

			int action =  forwardedBundle.getInt(PluginBundleManager.BUNDLE_EXTRA_INT_ACTION);
			// Every value other than ACTION_HIBERNATE checks the second button, matching how
			// FireReceiver reads it.
			if(action == PluginBundleManager.ACTION_HIBERNATE)
				mHibernateBtn.setChecked(true);
			else
				mHibernateAndSleepBtn.setChecked(true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finish()
	{
		// The result must be set before super.finish() so that the host receives it.
		if (!isCanceled())
		{

			int action ;
			// If neither button is checked, hibernate-and-sleep is saved.
			if(mHibernateBtn.isChecked())
			{
				action = PluginBundleManager.ACTION_HIBERNATE;
			}else
			{
				action = PluginBundleManager.ACTION_HIBERNATE_AND_SLEEP;
			}
			final Intent returnIntent = new Intent();

			/*
			 * This extra is the data to ourselves: either for the Activity or the BroadcastReceiver. Note that anything placed in this Bundle exists
			 * in the Intent extras, so the system passes this along for us as well.
			 */
			returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", PluginBundleManager.generateBundle(getApplicationContext(), action));

			/*
			 * This is the blurb concisely describing what your plug-in is set to do. This is shown in the list of plug-ins in the UI.
			 */
			returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", generateBlurb(getApplicationContext(), action));

			setResult(RESULT_OK, returnIntent);
		}

		super.finish();
	}

	/**
	 * Returns the label the host shows for this setting, chosen by action.
	 */
	static String generateBlurb(final Context context, final int action)
	{
		context.getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);
		if(action== PluginBundleManager.ACTION_HIBERNATE)
			return context.getResources().getString(R.string.shortcut_hibernate);
		else
			return context.getResources().getString(R.string.shortcut_hibernateAndSleep);

	}
}
