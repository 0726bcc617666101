/*
 * Runs one app-closing pass at a time. start obtains a CloseAppsAction from ActionManager, and a
 * background thread waits for it, releases the manager and tells ServerManager how the pass ended.
 * mRunning, shared by callers and that thread, makes a second start return early while a pass
 * runs; cancel, stop or the thread clears it. dimScreen and undimScreen act on the current
 * action's wait screen and do nothing between passes.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.content.Context;
import android.os.HandlerThread;

import com.calvetec.root.saver.hibernation.pro.logic.actions.ActionManager;
import com.calvetec.root.saver.hibernation.pro.logic.actions.CloseAppsAction;
import com.calvetec.root.saver.hibernation.pro.utils.Util;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActionController {
  public static String TAG = "ActionController";

  private Context mContext;

  private AtomicBoolean mRunning = new AtomicBoolean(false);

  ActionManager mActionManager;

  private HandlerThread mThread;

  /**
   * Action of the pass in progress. It is null before the first pass and after its completion
   * thread finishes.
   */
  CloseAppsAction mCloseAction;

  public ActionController(Context context) {
    super();
    mContext = context;

    if (Gtaf.isDebug()) {
      LogHelper.log(TAG, "onCreate");
    }
    mActionManager = new ActionManager(context);

  }

  public void dimScreen(){
    if(mCloseAction!= null){
      mCloseAction.getWaitScreen().dim();
      mCloseAction.getWaitScreen().updateOverlayOnUi();
    }
  }

  public void undimScreen(){

    if(mCloseAction!= null){
      mCloseAction.getWaitScreen().undim();
      mCloseAction.getWaitScreen().updateOverlayOnUi();
    }

  }

  public boolean isRunning(){
    return mRunning.get();
  }
  public void cancel() {
    if (Gtaf.isDebug()) {
      LogHelper.log(TAG, "cancel");
    }
    mRunning.set(false);
    mActionManager.cancel();
  }

  public void stop() {
    if (Gtaf.isDebug()) {
      LogHelper.log(TAG, "stop");
    }
    mRunning.set(false);
    mActionManager.stopActions();
  }

  public boolean start(Context context,Context uiContext, boolean immediate, boolean sleepAfterCompletion) {
    return start(context,uiContext, null, immediate, sleepAfterCompletion);
  }

  public boolean start(Context context,Context uiContext,List<String> targetPackages, boolean immediate) {
    return start(context, uiContext, targetPackages, immediate, false);
  }

  public boolean start(Context context,Context uiContext, boolean immediate) {
    return start(context, uiContext, null, immediate, false);
  }



  /**
   * Returns false only when the screen is locked. It returns true when a pass is already running,
   * and also when start conditions fail and nothing is launched. mRunning is set before closeApps,
   * so a concurrent start already sees it. If closeApps throws, mCloseAction is not assigned and
   * the thread skips waiting when it finds null.
   */
  public boolean start(final Context context, final Context uiContext ,List<String> targetPackages, boolean immediate,
                    final boolean sleepAfterCompletion) {
    if (Gtaf.isDebug()) {
      LogHelper.log(TAG, "start " + mRunning.get());
    }
    if (mRunning.get()) {
      return true;
    }

    if (Util.isScreenLocked()) {
      if (Gtaf.isDebug()) {
        LogHelper.log(TAG, "Screen locked ! ");
      }
      return false;
    }

    if(ServerManager.hasStartConditions()){
      mRunning.set(true);

      try {

        mCloseAction = mActionManager.closeApps( context,uiContext,targetPackages, sleepAfterCompletion,immediate);

      } catch (Exception e) {
        LogHelper.logx(e);
      }

      new Thread(new Runnable() {
        @Override
        public void run() {

          // If cancel or stop cleared mRunning before this check, waitForCompletion is skipped.
          if(mRunning.get()){
            if(mCloseAction != null){
              mCloseAction.waitForCompletion();
            }
          }
          //make sure it's false for good
          mRunning.set(false);
          // The manager is released before ServerManager is told. mCloseAction is cleared only
          // after isCancelled has been read from it.
          mActionManager.release();

          if(mCloseAction!=null && mCloseAction.isCancelled()){
            ServerManager.cancelActions();
          }
          else if (sleepAfterCompletion) {
            ServerManager.stopThenSleep();
          }
          else{
            ServerManager.stopActions();
          }

          mCloseAction = null;

          System.gc();
        }
      }).start();
    }

    return true;
  }


}
