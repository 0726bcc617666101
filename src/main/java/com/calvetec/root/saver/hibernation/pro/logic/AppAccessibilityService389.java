/*
 * Accessibility service whose connected instance is kept in a static field, so other code can
 * trigger the global Home and Back actions, check validity and refresh its configuration. On
 * connection it registers itself, sets its event types and asks ServerManager to recover on the
 * main thread. On unbind it clears that reference, after which every static helper does nothing.
 * Window-state-change events are requested and forwarded to AppService only while
 * AppService.isUiTaskingEnabled() is true. Once that turns false, the next event reconfigures the
 * service with no requested event types.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;

public class AppAccessibilityService389 extends AccessibilityService {
  public static String TAG = "AppAccessibilityService389";

  Context mContext;
  /**
   * Set in onServiceConnected and cleared in onUnbind, so it is null whenever no connected
   * instance is registered.
   */
  private static AppAccessibilityService389 sInstance;
  boolean mEnable=false;

  public static AppAccessibilityService389 i(){
    return sInstance;
  }

  public static void updateInfo(){
    if(sInstance!=null){
      sInstance.updateServiceInfo();
    }
  }

  public static void performHomeAction(){

    if(sInstance!=null){
      sInstance.performGlobalAction(GLOBAL_ACTION_HOME);
    }
  }


  public static void performBackAction(){
    if(sInstance!=null){
      sInstance.performGlobalAction(GLOBAL_ACTION_BACK);
    }
  }

  /**
   * True only when a registered instance exists and the system still returns service info for it.
   */
  public static boolean isValid(){
    boolean ret = false;
    if(sInstance!=null){
      ret =  (sInstance.getServiceInfo() != null);
    }

    return ret;
  }


  @Override
  public void onCreate() {
    super.onCreate();

    if (Gtaf.isDebug()) {
      LogHelper.log(TAG, "onCreate");
    }
    mContext = this;

  }

  @Override
  public void onServiceConnected() {
    super.onServiceConnected();

    if (Gtaf.isDebug()) {
      LogHelper.log(TAG, "onServiceConnected");
    }

    sInstance = this;
    updateServiceInfo();
    // recover the server state on the main thread
    new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
              ServerManager.recover();
        }
    });

  }



  private void updateServiceInfo(){
      if (Gtaf.isDebug()) {
        LogHelper.log(TAG, "updateServiceInfo() ");
      }
      AccessibilityServiceInfo info = getServiceInfo();
      if(info != null){
        //reinit
        info.eventTypes = 0;
        info.flags = 0;
        mEnable=false;

        if(
            AppService.isUiTaskingEnabled()) {
          info.eventTypes |= AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
          info.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
          mEnable=true;
        }



        // Changes to info take effect only once setServiceInfo applies them to the running
        // service.
        setServiceInfo(info);
      }
  }

  @Override
  public void onAccessibilityEvent(AccessibilityEvent event) {
    try {
        // Reapplying the configuration here zeroes the requested event types, so deliveries stop
        // rather than being filtered one by one.
        if(!AppService.isUiTaskingEnabled()){
          updateServiceInfo();
          return;
        }

          // Only non-null events are forwarded. Any exception from either branch is logged and
          // dropped, so this callback never throws.
          if (event != null) {
            AppService.postAccessibilityEvent(event);
          }
    }
    catch (Exception e){
      LogHelper.logx(e);
    }
  }




  @Override
  public void onInterrupt() {
    if (Gtaf.isDebug()) {
      LogHelper.log(TAG, "onInterrupt");
    }

  }

  @Override
  public boolean onUnbind(Intent intent) {
    if (Gtaf.isDebug()) {
      LogHelper.log(TAG, "onUnbind");
    }
    // Clearing the reference here turns every static helper into a no-op after the system unbinds.
    sInstance = null;

    return super.onUnbind(intent);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (Gtaf.isDebug()) {
      LogHelper.log(TAG, "onDestroy");
    }
  }


  /**
   * Maps each listed type constant to its name; any other type is returned as its decimal number
   * in string form.
   */
  private String getEventType(AccessibilityEvent event) {
    switch (event.getEventType()) {
      case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
        return "TYPE_NOTIFICATION_STATE_CHANGED";
      case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
        return "TYPE_GESTURE_DETECTION_START";
      case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
        return "TYPE_GESTURE_DETECTION_END";
      case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
        return "TYPE_TOUCH_INTERACTION_START";
      case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
        return "TYPE_TOUCH_INTERACTION_END";
      case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
        return "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
      case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
        return "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED";
      case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
        return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
      case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
        return "TYPE_WINDOW_CONTENT_CHANGED";
      case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
        return "TYPE_WINDOW_STATE_CHANGED";
      case AccessibilityEvent.TYPE_VIEW_CLICKED:
        return "TYPE_VIEW_CLICKED";
      case AccessibilityEvent.TYPE_VIEW_FOCUSED:
        return "TYPE_VIEW_FOCUSED";
      case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
        return "TYPE_VIEW_HOVER_ENTER";
      case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
        return "TYPE_VIEW_HOVER_EXIT";
      case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
        return "TYPE_VIEW_LONG_CLICKED";
      case AccessibilityEvent.TYPE_VIEW_SCROLLED:
        return "TYPE_VIEW_SCROLLED";
      case AccessibilityEvent.TYPE_VIEW_SELECTED:
        return "TYPE_VIEW_SELECTED";
      case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
        return "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
      case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
        return "TYPE_VIEW_CONTEXT_CLICKED";
      default:
        return event.getEventType()+"";
    }

  }

}
