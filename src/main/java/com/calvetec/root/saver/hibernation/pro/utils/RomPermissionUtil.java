/*
 * Detects vendor-customised Android builds and reports whether this app may draw floating windows
 * on them. needsOverlayPermissionDialog combines three vendor probes: a manufacturer string test,
 * a reflective method lookup on Build, and model substring matching. The float-window check
 * branches on the version-name system property. One path reads an app op through AppOpsManager by
 * reflection, and the other tests bits in the application flags. Reflection failures in the
 * float-window checks escape as unchecked throwables through sneakyThrow, while the property and
 * reflection probes return false on failure.
 */
package com.calvetec.root.saver.hibernation.pro.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import com.calvetec.root.saver.hibernation.pro.permission.BuildProperties;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.IntentHelper;
import com.tafayor.taflib.helpers.LogHelper;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * to detect the float window permission
 *
 */
public class RomPermissionUtil {

  public static void showPermissionPage(Context context, String pkgName) {
    // Only opens the app-info screen for pkgName; the user has to grant the permission there.
    IntentHelper.showAppInfoPage(context, pkgName);
  }

  public static boolean needsOverlayPermissionDialog() {
    boolean res = false;
    try {
      // True as soon as any probe matches. An exception from a probe is logged and the result
      // stays false.
      if( isFlyme() || isHongMi() || isXiaomi())
         return true;

    } catch (Exception e) {
      LogHelper.logx(e);
    }
    return res;
  }

  public static boolean isXiaomi() {
    // Prints the manufacturer to standard output on every call.
    String manufacturer = Build.MANUFACTURER;
    System.out.println("Build.MANUFACTURER = "+ manufacturer);
    // The comparison is exact and case-sensitive.
    if( manufacturer.equals("Xiaomi"))
      return true;
    else
      return false;
  }

  /**
   * System property names read through BuildProperties; the presence of any one of them marks the
   * build as this ROM family.
   */
  private static String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
  private static String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
  private static String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

  public static boolean isMIUI() {
    boolean res = false;
    try {
      // An IOException from creating or reading the properties makes the result false.
      BuildProperties prop = BuildProperties.newInstance();

      // In debug builds each property is read once for logging and again for the test below.
      if( Gtaf.isDebug()) LogHelper.log( "KEY_MIUI_VERSION_CODE "+prop.getProperty(KEY_MIUI_VERSION_CODE, null ));
      if( Gtaf.isDebug())  LogHelper.log( "KEY_MIUI_VERSION_NAME "+prop.getProperty(KEY_MIUI_VERSION_NAME, null ));
      if( Gtaf.isDebug()) LogHelper.log( "KEY_MIUI_INTERNAL_STORAGE "+prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null ));

      // A property counts as present when getProperty returns non-null; the null default is
      // returned when the key is absent.
      if( prop.getProperty(KEY_MIUI_VERSION_CODE, null ) !=null ||
        prop.getProperty(KEY_MIUI_VERSION_NAME, null )  !=null ||
        prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null ) !=null ) {
            res =  true;
        } else {
            res =  false;
        }

        return res;
        } catch (final IOException e) {
        return false;
    }
  }

  public static boolean isMIUI6() {
    try {
      final BuildProperties prop = BuildProperties.newInstance();
      // Only the version-name property is consulted; if it is absent, the result is false.
      String versionName = prop.getProperty(KEY_MIUI_VERSION_NAME, null);
      if ( versionName != null) {
        // A substring test on the version name, so any name containing the character 6 passes.
        return versionName.contains("6") ;
      } else {
        return false;
      }
    } catch (Exception e) {
      LogHelper.logx(e);
    }
    return false;
  }

  public static boolean isFlyme() {
    try {
      // getMethod throws NoSuchMethodException instead of returning null, so this is true exactly
      // when Build declares a public hasSmartBar method.
      final Method method = Build.class.getMethod("hasSmartBar");
      return method != null;
    } catch (final Exception e) {
      return false;
    }
  }

  /**
   * Substrings matched against the lowercased device model.
   */
  private static String hms[] = new String[]{"hm", "2012022", "2012023", "2013022",
    "2013023", "2013028", "2014011", "2014017"};

  public static boolean isHongMi() {
    boolean res = false;
    for (String hm : hms) {
      // The model is lowercased before matching, so the entries must stay lowercase to match.
      if (Build.MODEL.toLowerCase().contains(hm)) {
        res = true;
        break;
      }
    }
    return res;
  }

  public static boolean isMiuiFloatWindowEnablePreV7(Context context) {
    // The choice of branch depends only on isMIUI6(). The version-6 path reads the app op, and the
    // other path reads application flags.
    if (isMIUI6()) {
      return isMiuiFloatWindowEnable4V6(context);
    } else {
      return isMiuiFloatWindowEnablePreV6(context);
    }
  }

  public static boolean isMiuiFloatWindowEnable4V6(Context context) {
    // 24: floating window app op
    return checkOp(context, 24);
  }

  public static boolean isMiuiFloatWindowEnablePreV6(Context context) {
    // Which flag bit is tested depends on whether the API level is exactly 19.
    final int version = Build.VERSION.SDK_INT;
    try {
      // Reads this app's own package info; any failure, including a missing package, is rethrown
      // unchecked, not returned as false.
      final ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
      // The floating window permission is read from the application flags
      final boolean enabled;
      if (version == Build.VERSION_CODES.KITKAT) {
        enabled = (applicationInfo.flags & 0x2000000) != 0;
      } else {
        enabled = (applicationInfo.flags & 0x8000000) != 0;
      }
      if( Gtaf.isDebug()) LogHelper.log("isFloatingWindowAllowed enabled " + enabled);
      return enabled;
    } catch (final Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Checks an app op for this app; 24 is the floating window op.
   */
  private static boolean checkOp(Context context, int type) {
    final int version = Build.VERSION.SDK_INT;
    if (version >= Build.VERSION_CODES.KITKAT) {
      AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      try {
        final Class<?> managerClass = AppOpsManager.class;
        // checkOp is looked up by reflection with signature (int op, int uid, String package).
        final Method method = managerClass.getMethod("checkOp", int.class, int.class, String.class);
        // Outside a binder call, getCallingUid returns this process's own uid, so the op is
        // checked for this app.
        final int property = (Integer) method.invoke(manager, type, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
        // Only MODE_ALLOWED counts as enabled; ignored, errored or default modes all give false.
        return AppOpsManager.MODE_ALLOWED == property;
      } catch (final Throwable t) {
        // Reflection and invocation failures propagate to the caller unchecked.
        throw sneakyThrow(t);
      }
    } else {
      // Below API 19 there is no AppOpsManager, so the op is reported as not allowed.
      Log.e(TAG, "Below API 19 cannot invoke!");
      return false;
    }
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
    // declared RuntimeException return lets callers write throw sneakyThrow(e), but the method
    // never returns normally.
    throw (T) thrown;
  }

  /**
   * Used by checkOp; static initialisation assigns it before any method call.
   */
  private final static String TAG = "MIUIPermissionUtil";
}
