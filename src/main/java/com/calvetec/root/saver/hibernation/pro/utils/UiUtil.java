/*
 * Applies the user's chosen theme and tints drawables to match it. Each theme method reads the
 * theme name from SettingsHelper and maps it with the same rule: dark, dark2, light and light2
 * select their styles, and any other value falls back to the light style. getAppThemedContext
 * builds a themed wrapper so that theme attributes resolve correctly. The tint helpers use that
 * wrapper or a given Activity to resolve a colour attribute, then wrap the drawable with
 * DrawableCompat and apply the tint.
 */
package com.calvetec.root.saver.hibernation.pro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.ThemeHelper;

public class UiUtil {

  /**
   * Resolves R.attr.customDialog against the user's theme, not the caller's context theme, so
   * dialogs match the chosen theme. For example, with "dark" selected, the attribute is looked up
   * in AppTheme_Dark.
   */
  public static int getDialogTheme(Context context ) {
    ContextThemeWrapper cw = UiUtil.getAppThemedContext(context);
    return ThemeHelper.getResourceId( cw, R.attr.customDialog);
  }

  /**
   * Close the notification panel(status bar dialog)
   */
  public static void closeNotificationBar(Context context) {
    Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    context.sendBroadcast(closeIntent);
  }


  /** Returns the app theme styled context */
  public static ContextThemeWrapper getAppThemedContext(Context context) {

    // The stored name is compared with equals, so the match is case-sensitive; "Dark", for
    // example, falls through to the light default.
    String theme =SettingsHelper.i().getTheme();

    int appTheme;
    if (theme.equals("dark")) {
      appTheme = R.style.AppTheme_Dark;
    } else if (theme.equals("dark2")) {
      appTheme = R.style.AppTheme_Dark2;
    } else if (theme.equals("light")) {
      appTheme = R.style.AppTheme_Light;
    } else if (theme.equals("light2")) {
      appTheme = R.style.AppTheme_Light2;
    } else { // by default use the light theme
      appTheme = R.style.AppTheme_Light;
    }

    // A new wrapper is built on each call; the passed context is left unchanged.
    return new ContextThemeWrapper(context, appTheme);
  }


  public static Drawable setAlpha(Drawable drawable, float alpha) {
    // alpha is expected in 0..1 and scaled to 0..255 by truncation. For example, 0.5 gives 127.5,
    // which becomes 127. The drawable passed in is changed in place and returned.
    drawable.setAlpha((int)(alpha*255));
    return drawable;
  }

  /**
   * Tints the drawable without calling mutate, so the tint lands on whatever drawable
   * DrawableCompat.wrap returns for this input.
   */
  public static Drawable tintIcon(Drawable drawable, int tint ) {
    Drawable wrapDrawable = DrawableCompat.wrap(drawable);
    DrawableCompat.setTint(wrapDrawable, tint);
    return wrapDrawable;
  }

  /**
   * Loads the resource fresh, then tints a mutated copy. mutate keeps the tint from spreading to
   * other drawables loaded from the same resource.
   */
  public static Drawable tintIcon(Context context, int drawableRes, int tint){
    Drawable tintedDrawable = ContextCompat.getDrawable(context, drawableRes);
    Drawable wrapDrawable = DrawableCompat.wrap(tintedDrawable);
    DrawableCompat.setTint(wrapDrawable.mutate(), tint);
    return wrapDrawable;
  }

  /**
   * The disabled colour comes from R.attr.disabledBtnIconBackground in the activity's theme, so
   * the theme must be applied before this call.
   */
  public static Drawable tintDisabledIcon(Activity activity, int drawableRes){
    int color =  ThemeHelper.getColor(activity, R.attr.disabledBtnIconBackground);
    return tintIcon( activity, drawableRes, color);
  }

  /**
   * Loads the drawable and defers to the Drawable overload, which tints it with
   * R.attr.settingIconTint.
   */
  public static Drawable tintSettingIcon(Activity activity, int drawableRes){
    Drawable tintedDrawable = ContextCompat.getDrawable(activity, drawableRes);
    return tintSettingIcon(activity,  tintedDrawable);
  }
  /**
   * The colour is resolved from the activity's current theme, and the drawable is tinted without
   * calling mutate.
   */
  public static Drawable tintSettingIcon(Activity activity, Drawable tintedDrawable){
    int color =  ThemeHelper.getColor(activity, R.attr.settingIconTint);
    Drawable wrapped = DrawableCompat.wrap(tintedDrawable);
    DrawableCompat.setTint(wrapped, color);
    return wrapped;
  }
  public static Drawable tintIcon(Activity activity, int drawableRes){
    // The drawable is mutated before tinting, so other uses of the same resource keep their
    // colours.
    Drawable drawable = ContextCompat.getDrawable(activity, drawableRes).mutate();
    return tintIcon(activity,  drawable);
  }

  /**
   * Uses R.attr.myIconTint from the activity's theme; the drawable passed in is wrapped and tinted
   * as given.
   */
  public static Drawable tintIcon(Activity activity, Drawable tintedDrawable){
    int color =  ThemeHelper.getColor(activity, R.attr.myIconTint);
    Drawable wrapped = DrawableCompat.wrap(tintedDrawable);
    DrawableCompat.setTint(wrapped, color);
    return wrapped;
  }

  /**
   * Uses the ActivityDialog variant of each style, with the same name mapping and light default as
   * applyTheme. setTheme affects only views inflated afterwards, so call it before setContentView.
   */
  public static void applyActivityDialogTheme(final Activity activity) {
    String themePref = SettingsHelper.i().getTheme();
    if( Gtaf.isDebug()) LogHelper.log("applyTheme  themePref " + themePref);

    if (themePref.equals("dark")) {
      activity.setTheme(R.style.AppTheme_Dark_ActivityDialog);
    } else if (themePref.equals("dark2")) {
      activity.setTheme(R.style.AppTheme_Dark2_ActivityDialog);
    } else if (themePref.equals("light")) {
      activity.setTheme(R.style.AppTheme_Light_ActivityDialog);
    } else if (themePref.equals("light2")) {
      activity.setTheme(R.style.AppTheme_Light2_ActivityDialog);
    } else { // by default use the light theme
      activity.setTheme(R.style.AppTheme_Light_ActivityDialog);
    }
  }

  /**
   * Must run before the activity inflates its views, or already-created views keep the old theme.
   * For example, with "light2" stored, the activity receives AppTheme_Light2.
   */
  public static void applyTheme(final Activity activity) {
    String themePref = SettingsHelper.i().getTheme();
    if( Gtaf.isDebug()) LogHelper.log("applyTheme  themePref " + themePref);

    if (themePref.equals("dark")) {
      activity.setTheme(R.style.AppTheme_Dark);
    } else if (themePref.equals("dark2")) {
      activity.setTheme(R.style.AppTheme_Dark2);
    } else if (themePref.equals("light")) {
      activity.setTheme(R.style.AppTheme_Light);
    } else if (themePref.equals("light2")) {
      activity.setTheme(R.style.AppTheme_Light2);
    } else { // by default use the light theme
      activity.setTheme(R.style.AppTheme_Light);
    }
  }
}
