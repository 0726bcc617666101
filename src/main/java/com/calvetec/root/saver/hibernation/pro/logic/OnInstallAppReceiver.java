/*
 * Receiver that, while getAddNewAppsToCustomList is true, adds the package named in the
 * broadcast's data to CustomAppDB, unless that package is already there or in ExceptionAppDB. It
 * ignores replacing updates, this app's own package, and intents lacking data. Any exception is
 * logged and not rethrown.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.calvetec.root.saver.hibernation.pro.db.CustomAppDB;
import com.calvetec.root.saver.hibernation.pro.db.ExceptionAppDB;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;

public class OnInstallAppReceiver extends BroadcastReceiver {
  public OnInstallAppReceiver() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Gtaf.isDebug()) {
      LogHelper.log("OnInstallAppReceiver", "onReceive");
    }
    try {

      if (SettingsHelper.i().getAddNewAppsToCustomList()) {
        if (intent != null && intent.getData() != null) {
          boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

          //we don't process existing apps being updated
          if(!replacing){
            // For a package URI the scheme-specific part is the bare name; for example,
            // package:com.example.app gives com.example.app.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            if (packageName != null && !packageName.equals(context.getPackageName())) {
              // Checking both lists avoids a duplicate custom entry and keeps packages in the
              // exception list out.
              if (!CustomAppDB.exists(packageName) && !ExceptionAppDB.exists(packageName)) {
                AppEntity app = new AppEntity(packageName);
                CustomAppDB.add(app);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      LogHelper.logx(e);
    }
  }
}
