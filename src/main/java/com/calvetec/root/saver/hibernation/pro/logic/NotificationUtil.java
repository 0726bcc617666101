/*
 * Builds the app's notification on a minimum-importance channel. Tapping it opens MainActivity,
 * and the full variant adds a start-hibernation action that sends ACTION_HIBERNATE to AppService.
 * buildNotification and buildEmptyNotification differ only in whether that action is attached. On
 * Android O and later the channel is created on every build, before the builder is used, so
 * callers need no setup step. The remaining helpers cancel or repost notifications through
 * NotificationManager by id.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.calvetec.root.saver.hibernation.pro.MainActivity;
import com.calvetec.root.saver.hibernation.pro.R;
import com.tafayor.taflib.helpers.LogHelper;

public class NotificationUtil {

  public static String TAG = "NotificationUtil";



  // Notifications shown by apps go in one of several channels, each with their own
  // priority (for how intrusive the user experience is) and behavior (such as
  // vibration, blinking light).
  private static final String CHANNEL_ID = "my_channel_01";

  /**
   * Base for PendingIntent request codes; the tap intent uses 1000 + 2 = 1002.
   */
  static int REQUEST_CODE_BASE = 1000;



  /**
   * Fixed once, when the class loads, from the last four digits of the clock. It therefore lies in
   * 0..9999 and can differ between processes; for example, a millisecond time ending in 12345
   * gives 2345.
   */
  public static final int NOTIFICATION_ID =  (int)(System.currentTimeMillis() % 10000);

  public static Notification buildNotification(Context context) {
    return createNotificationBuilder(context, true).build();
  }


  public static Notification buildEmptyNotification(Context context) {
    return createNotificationBuilder(context, false).build();
  }



  /**
   * Removes every notification this app has posted, not only NOTIFICATION_ID.
   */
  public static void cancelAll(Context context) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancelAll();
  }

  /**
   * Creates the notification channel. This channel uses minimum importance so that it makes
   * no sound or visual alert when notifications appear.
   */
  @RequiresApi(Build.VERSION_CODES.O)
  private static void createChannel(Context context) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    String name = context.getResources().getString(R.string.app_name);


      // MIN means no alert sound for every notification
    int importance = NotificationManager.IMPORTANCE_MIN;

    // Creating a channel whose id already exists does not add a second one, which lets this run on
    // every build.
    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
    mChannel.setShowBadge(false); // set false to disable badges on Oreo
    mChannel.enableLights(false);
    mChannel.enableVibration(false);

    manager.createNotificationChannel(mChannel);
  }

  /**
   * Returns NotificationCompat.Builder to construct Notification. On API Oreo+,
   * NotificationChannel is used.
   */
  private static NotificationCompat.Builder createNotificationBuilder(Context context,
      boolean listeners) {
    NotificationCompat.Builder builder = null;
    try {
      // On O and later a notification must belong to an existing channel, so the channel is
      // created before the builder.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createChannel(context);
      }

      // Pre-Lollipop devices get the launcher icon; later versions use the dedicated notification
      // icon.
      int icon = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.mipmap.ic_launcher : R.drawable.ic_notif_app_icon;

      Intent intent = new Intent(context, MainActivity.class);
      // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity on the back stack is reused and
      // receives the intent, instead of a new copy being stacked.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
          | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      PendingIntent appIntent = PendingIntent.getActivity(context,
          REQUEST_CODE_BASE+2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      // PRIORITY_MIN sets the level on pre-O devices, where the builder rather than the channel
      // decides importance. setAutoCancel(false) keeps the notification after a tap.
      builder = new NotificationCompat.Builder(context, CHANNEL_ID)
      .setSmallIcon(icon)
          .setPriority(NotificationCompat.PRIORITY_MIN)
          .setContentIntent(appIntent)
          .setContentTitle(context.getResources().getString(R.string.app_name))
          .setColor(ContextCompat.getColor(context, R.color.lightTheme_accent))
          .setAutoCancel(false);


      if(listeners){
        setupListeners(context, builder, AppService.class);
      }

    } catch (Exception e) {
      LogHelper.logx(e);
      // Any failure reaches the caller with its cause.
      throw e;
    }
    return builder;
  }

  /**
   * Both PendingIntents use request code 0, but their different actions keep them distinct.
   * FLAG_CANCEL_CURRENT replaces any earlier matching one, so the newest extras win.
   */
  private static void setupListeners(Context context, NotificationCompat.Builder builder, Class intentClass){
    Intent deactivateIntent = new Intent(context, intentClass);
    deactivateIntent.setAction(AppService.ACTION_DEACTIVATE);

    PendingIntent piDeactivate = PendingIntent.getService(context, 0, deactivateIntent,
        PendingIntent.FLAG_CANCEL_CURRENT);
    // From O onward a service started by a PendingIntent goes through getForegroundService, and
    // the started service must call startForeground promptly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      piDeactivate = PendingIntent.getForegroundService(context, 0, deactivateIntent,
          PendingIntent.FLAG_CANCEL_CURRENT);
    }

    Intent activateIntent = new Intent(context, AppService.class);
    // Adds the ARG_FROM_NOTIFICATION extra, as the activities add ARG_FROM_WIDGET.
    activateIntent.putExtra(AppService.ARG_FROM_NOTIFICATION,"");
    activateIntent.setAction(AppService.ACTION_HIBERNATE);
    PendingIntent piActivate = PendingIntent.getService(context, 0, activateIntent,
        PendingIntent.FLAG_CANCEL_CURRENT);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      piActivate = PendingIntent.getForegroundService(context, 0, activateIntent,
          PendingIntent.FLAG_CANCEL_CURRENT);
    }



    NotificationCompat.Action actionActivate =
        new NotificationCompat.Action.Builder(R.drawable.ic_notif_activate,
            context.getResources().getString(R.string.notif_startHibernation), piActivate)
            .build();
    builder.addAction(actionActivate);

  }
  /**
   * Cancels by the caller's id; the overload below uses NOTIFICATION_ID instead.
   */
  public static void cancelNotification(Context context, int id) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(id);
  }

  public static void cancelNotification(Context context) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(NOTIFICATION_ID);
  }

  /**
   * Notifying with an id that is already showing replaces that notification in place.
   */
  public static void updateNotification(Context context, int id, Notification notification) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.notify(id, notification);
  }

}
