/*
 * Receives the Locale/Tasker fire broadcast and scrubs the intent and its nested plug-in bundle.
 * It validates that bundle through PluginBundleManager, maps the stored action to an AppService
 * action, and starts the service through ServerManager. Nothing happens for other intent actions
 * or for a bundle that fails validation.
 */
package com.calvetec.root.saver.hibernation.pro.tasker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.logic.AppService;
import com.calvetec.root.saver.hibernation.pro.logic.ServerManager;
import com.calvetec.root.saver.hibernation.pro.tasker.bundle.BundleScrubber;
import com.calvetec.root.saver.hibernation.pro.tasker.bundle.PluginBundleManager;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;

public final class FireReceiver extends BroadcastReceiver
{
    /**
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
    	if( Gtaf.isDebug() )
    	    LogHelper.log("FireReceiver FireReceiver" );
    	 
        // Only the FIRE_SETTING action is handled. The constant sits first in equals, so a null
        // action simply returns.
        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction()))
        {
    		return;
        }

        // The outer intent is scrubbed before the nested bundle is pulled out of it, and that
        // bundle is scrubbed again before it is validated.
        BundleScrubber.scrub(intent);

        final Bundle localeBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(localeBundle);
        
        if (PluginBundleManager.isBundleValid(localeBundle))
        {
            final int action = localeBundle.getInt(PluginBundleManager.BUNDLE_EXTRA_INT_ACTION);
            if( Gtaf.isDebug() )
           	    LogHelper.log("action " + action );
            
            Intent serviceIntent = new Intent(context, AppService.class);
            // Any action value other than ACTION_HIBERNATE falls to the else branch. There,
            // hibernate-then-sleep is chosen only when the progress window setting is on;
            // otherwise plain hibernation runs.
            if(action == PluginBundleManager.ACTION_HIBERNATE)
            {
                serviceIntent.setAction(AppService.ACTION_HIBERNATE);
            }else{

                if(App.settings().getShowProgressWindow()) {
                    serviceIntent.setAction(AppService.ACTION_HIBERNATE_THEN_SLEEP);
                }else{
                    serviceIntent.setAction(AppService.ACTION_HIBERNATE);
                }
            }
            serviceIntent.putExtra(AppService.ARG_FROM_WIDGET, "");
            ServerManager.startService(context, serviceIntent);
        }
    }
}
