/*
 * Activity that forwards every launch to AppService as a hibernate-then-sleep request and then
 * closes itself. A fresh launch goes through processIntent from onCreate, and a relaunch of a live
 * instance goes through it from onNewIntent.
 */
package com.calvetec.root.saver.hibernation.pro.exported;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.calvetec.root.saver.hibernation.pro.logic.AppService;
import com.calvetec.root.saver.hibernation.pro.logic.ServerManager;

public class HibernateThenSleepActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    processIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    processIntent(intent);
  }

  /**
   * The incoming intent's contents are not read. Every call sends the same
   * ACTION_HIBERNATE_THEN_SLEEP request, with the ARG_FROM_WIDGET extra, through
   * ServerManager.startService.
   */
  void processIntent(Intent intent) {
    Intent serviceIntent = new Intent(this, AppService.class);
    serviceIntent.setAction(AppService.ACTION_HIBERNATE_THEN_SLEEP);
    serviceIntent.putExtra(AppService.ARG_FROM_WIDGET, "");
    ServerManager.startService(this,serviceIntent);

    // Posting defers finish to a later main-loop turn, so onCreate or onNewIntent returns normally
    // first.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        // close the activity once the service has been started
        finish();
      }
    });
  }
}
