/*
 * Builds the About screen and wires its buttons for rating, emailing the vendor, showing the
 * bundled contribution and license pages, upgrading, and resetting ad consent. The host activity
 * must implement AppController, since the fragment casts it to reach the upgrader and the ad
 * helper's consent manager. Views are looked up in onCreateView, while the action bar title, the
 * RTL adjustment and the upgrade listener are applied later in onActivityCreated.
 */
package com.calvetec.root.saver.hibernation.pro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.ad.ConsentManager;
import com.calvetec.root.saver.hibernation.pro.logic.AppController;
import com.calvetec.root.saver.hibernation.pro.pro.ProHelper;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.AppHelper;
import com.tafayor.taflib.helpers.FeedbackHelper;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.MarketHelper;
import com.tafayor.taflib.helpers.ResHelper;
import com.tafayor.taflib.helpers.ViewHelper;
import com.tafayor.taflib.ui.windows.WebDialog;

public class AboutFragment extends Fragment
{

    public static String TAG = "AboutFragment";

	private Context mContext;
	Button mUpgradeBtn;
	private AppController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if( Gtaf.isDebug() )
			LogHelper.log(TAG, "onCreate" );

		// Stored here because initView and every click handler use it after onCreate.
		mContext = getActivity();
        init();
	}
    

	private void init()
	{	
		 setHasOptionsMenu(true);
		 // A host that does not implement AppController makes this cast throw ClassCastException
		 // during onCreate.
		 mController = (AppController)getActivity();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Removes every item the host placed in the options menu, so the About screen shows none.
		menu.clear();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.uiAbout_windowTitle));


	      ViewHelper.fixViewGroupRtl(mContext, getView());
	      


	    // mUpgradeBtn is already assigned here, because the fragment lifecycle runs onCreateView,
	    // and with it initView, before onActivityCreated.
	    mUpgradeBtn.setOnClickListener(new View.OnClickListener()
	     {
	         @Override
	         public void onClick(View v) {
	         mController.upgrader().upgrade();
	         }
	     });

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_about, container, false);

		initView(v);

		return v;
	}



    private void initView(View view)
    {
        TextView titleTv = view.findViewById(R.id.app_title);
        Button rateBtn = view.findViewById(R.id.rate);
        Button contactUsBtn = view.findViewById(R.id.contact_us);
        Button showLegalNoticesBtn = view.findViewById(R.id.show_legal_notices);
        TextView versionTV = view.findViewById(R.id.tv_version);
        mUpgradeBtn = view.findViewById(R.id.upgrade);
        TextView devTxt = view.findViewById(R.id.developer);
        Button showContributionsBtn = view.findViewById(R.id.show_contributions);

        setupPrivacySetting(view);

        showContributionsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showContributions();
            }
        });

        devTxt.setText(mContext.getResources().getString(R.string.uiAbout_developedBy,"Jane Example"));
        versionTV.setText("v"+ AppHelper.getVersionName(mContext));

        // Pro builds hide the upgrade button. Its listener is still attached later but cannot be
        // tapped while the button is gone.
        if(App.isPro())
        {
            mUpgradeBtn.setVisibility(View.GONE);
        }

        rateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MarketHelper.showProductPage(mContext);
            }
        });

        contactUsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FeedbackHelper.showSendEmailView(mContext, App.VENDOR_EMAIL, ProHelper.getAppTitle(mContext));
            }
        });

        showLegalNoticesBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLegalNotices();
            }
        });
    }


    private void setupPrivacySetting(View view)
    {
        Button gdprBtn = view.findViewById(R.id.gdpr);
        final ConsentManager consentManager = ((AppController)getActivity()).adHelper().getConsentManager();

        // The consent button stays visible only for non-Pro users who still need consent; Pro
        // users and users needing no consent never see it.
        if( App.isPro() || !consentManager.isConsentRequired() ) {
            gdprBtn.setVisibility((View.GONE));
        }

        gdprBtn.setOnClickListener(new View.OnClickListener() {
          // The stored consent is reset first, then the activity is recreated so its screens are
          // built again.
          @Override public void onClick(View view) {

              // Reset the consent settings.
            consentManager.reset();
              // Reload the activity.
              getActivity().recreate();
          }
        });
    }

	private void showContributions()
	{
		String title = ResHelper.getResString(mContext, R.string.uiAbout_action_contributions);
		// Loads contributions.html from the app's assets, with the localized action title as the
		// dialog heading.
		WebDialog dlg = new WebDialog(mContext, title, "contributions.html", WebDialog.SRC_TYPE_ASSET);
      	// The dialog is shown only while the fragment still has an activity.
      	if( null!=getActivity())
      		dlg.show(getFragmentManager());
	}
	
	private void showLegalNotices()
	{
		String title = ResHelper.getResString(mContext, R.string.uiAbout_action_legalNotices);
		WebDialog dlg = new WebDialog(mContext, title, "licenses.html", WebDialog.SRC_TYPE_ASSET);
		if( null!=getActivity())
      		dlg.show(getFragmentManager());
	}
}
