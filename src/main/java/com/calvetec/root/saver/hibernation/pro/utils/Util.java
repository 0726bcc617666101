/*
 * Shared helpers, mostly static and mostly using the App context. They cover sorting package names
 * by app label, reading lock-screen state, unit conversion, status bar height, and string
 * encryption. Lock-screen queries use public KeyguardManager or Settings APIs on newer API levels.
 * On older levels they use reflection on a hidden platform class, with a fixed default when
 * reflection fails. encrypt and decrypt must use the same key and transformation, and each returns
 * its input unchanged when a checked crypto exception occurs.
 */
package com.calvetec.root.saver.hibernation.pro.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;

import com.calvetec.root.saver.hibernation.pro.App;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.PackageHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Shared utilities
 */
public class Util {


  /** Apps alpha comparator.  */
  public static final Comparator<String> APP_ALPHA_COMPARATOR = new Comparator<String>() {
    // One Collator is created with the default locale when the class loads and is shared by every
    // comparison.
    Collator        sCollator = Collator.getInstance();

    @Override
    public int compare(String obj1, String obj2) {
      // Labels are fetched through PackageHelper on every comparison, so sorting n packages does
      // on the order of n log n label lookups.
      Context context = App.getContext();
      // Compare by app label.
      return sCollator.compare(PackageHelper.getAppLabel(context, obj1)
        , PackageHelper.getAppLabel(context, obj2));
    }
  };



  /** Sort apps alphabetically*/
  public static List<String> sortAppsAlpha(List<String> pkgNames) {
    // Sorts the caller's list in place and returns that same list, so the list must be mutable.
    Collections.sort(pkgNames, APP_ALPHA_COMPARATOR);
    return pkgNames;
  }


  public static boolean isLockScreenEnabled(Context context) {
    return  !isLockScreenDisabled(context);
  }

  public static boolean isLockScreenDisabled(Context context)
  {
    // From API 23, the device counts as disabled when KeyguardManager says it is not secure, for
    // example with no PIN, pattern or password set.
    int ver = Build.VERSION.SDK_INT;
    if( ver >= Build.VERSION_CODES.M) {
      KeyguardManager mgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
      return !mgr.isDeviceSecure();
    }
    boolean solution = false;
    try {
      // Below API 23, the hidden LockPatternUtils class is reached by reflection with a Context
      // constructor.
      Class<?> lockUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
      Object lockUtils = lockUtilsClass.getConstructor(Context.class).newInstance(context);
      Method method = lockUtilsClass.getMethod("isLockScreenDisabled");
      try {
        // The result is converted through its string form, so any value other than a Boolean true,
        // including null, gives false.
        solution = Boolean.valueOf(String.valueOf(method.invoke(lockUtils)));
      } catch (InvocationTargetException e) {
        LogHelper.logx(e);
        // When the invoked method itself throws, the lock screen is reported as disabled.
        solution = true;
      }
    } catch (Exception e) {
      LogHelper.logx(e);
    }
    // Other reflection failures, such as a missing class or method, leave the result false, which
    // means enabled.
    return solution;
  }

  /**
   * From API 26 this always returns -1 without reading anything.
   */
  public static long getLockAfterScreenOffTimeout() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return -1;
    }
    // Reads the secure setting through the App context; -1 is returned when the setting is absent.
    return  Settings.Secure.getLong(App.getContext().getContentResolver(), "lock_screen_lock_after_timeout", -1);
  }

  /**
   * From API 26 this reports true without any lookup.
   */
  public static boolean isPowerButtonInstantlyLocksOn() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return true;
    }

    // Defaults to true, so any reflection failure reports instant lock as on.
    boolean solution = true;
    try {
      Class<?> lockUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
      Object lockUtils = lockUtilsClass.getConstructor(Context.class).newInstance(App.getContext());
      // From API 23 the per-user overload is called with userID(); earlier levels call the
      // no-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Method method = lockUtilsClass.getMethod("getPowerButtonInstantlyLocks", int.class);
        solution = Boolean.valueOf(String.valueOf(method.invoke(lockUtils, userID())));
      } else {
        Method method = lockUtilsClass.getMethod("getPowerButtonInstantlyLocks");
        solution = Boolean.valueOf(String.valueOf(method.invoke(lockUtils, null)));
      }
    } catch (Exception e) {
      LogHelper.logx(e);
    }
    return solution;
  }

  /**
   * Defaults to 0 when the API level is 17 or lower, or when reflection fails.
   */
  public static int userID() {
    int userId = 0;
    try {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
        UserHandle uh = android.os.Process.myUserHandle();
        // myUserId is invoked by reflection and its result is parsed from its string form.
        userId = Integer.valueOf(String.valueOf(UserHandle.class.getMethod("myUserId").invoke(uh, null)));
      }
    } catch (Exception e) {
      LogHelper.logx(e);
    }
    return userId;
  }

  /** Returns whether or not the screen is locked */

  public static boolean isScreenLocked() {
    KeyguardManager kmgr = (KeyguardManager) App.getContext().getSystemService(Context.KEYGUARD_SERVICE);
    // True while the keyguard restricts input, for example when the lock screen is showing.
    boolean res = kmgr.inKeyguardRestrictedInputMode();
    if( Gtaf.isDebug()) LogHelper.log("isScreenLocked   " + res);
    return res;
  }

  /** Close the notification panel (status bar dialog)*/
  public static void closeNotificationPanel() {
    // Same broadcast as UiUtil.closeNotificationBar, but sent through the App context, so it needs
    // no caller context.
    Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    App.getContext().sendBroadcast(closeIntent);
  }

  public static int convertDpToPx(final float dp) {
    // Truncates toward zero. For example, 10 dp at density 2.625 gives 26.25, which becomes 26.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getContext().getResources().getDisplayMetrics());
  }

  public static int convertSpToPx(final float sp) {
    // Uses the display's scaled density, so the user's font size setting changes the result.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, App.getContext().getResources().getDisplayMetrics());
  }


  public static int getStatusBarHeight(Context context) {
    int result = 0;
    // Looks up the platform dimension by name; 0 means it was not found, and the height is then
    // reported as 0.
    int resourceId =
      context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }


  /**
   * Its UTF-8 bytes are the DES key for both encrypt and decrypt. DESKeySpec uses the first 8
   * bytes and throws InvalidKeyException when there are fewer.
   */
  private static String cryptoPass = "YOUR_CRYPTO_PASS";

  public static String encrypt(String str) {
    try {
      // The key is rebuilt from the pass on every call; nothing is cached.
      DESKeySpec keySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      SecretKey key = keyFactory.generateSecret(keySpec);
      byte[] rawByte = str.getBytes("UTF8");
      // The bare name "DES" leaves mode and padding to the provider default, so decrypt must
      // request the same transformation to read this output. Base64.DEFAULT output can include
      // line breaks.
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.ENCRYPT_MODE, key);

      // Encode bytes to base64 to get a string
      return Base64.encodeToString(cipher.doFinal(rawByte), Base64.DEFAULT);
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (InvalidKeySpecException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    }
    // Reached only after a listed checked exception; the plaintext is then returned as is, and the
    // caller cannot tell this from success.
    return str;
  }

  public static String decrypt(String str) {
    try {
      DESKeySpec keySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      SecretKey key = keyFactory.generateSecret(keySpec);

      // Decode base64 to get bytes
      byte[] encrypted = Base64.decode(str, Base64.DEFAULT);

      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.DECRYPT_MODE, key);
      // Base64.decode throws IllegalArgumentException on malformed input, and that exception is
      // not caught here.
      byte[] utf8 = cipher.doFinal(encrypted);

      // Bytes are decoded with the platform default charset, which is UTF-8 on Android, matching
      // the UTF-8 bytes encrypt used.
      return new String(utf8);
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (InvalidKeySpecException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    }
    // After a listed checked exception the input is returned unchanged, so the caller gets the
    // ciphertext text back instead of plaintext.
    return str;
  }

}
