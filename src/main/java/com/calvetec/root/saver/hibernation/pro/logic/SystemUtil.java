/*
 * Answers package and screen queries against the system's PowerManager and PackageManager, and
 * builds filtered lists of installed package names. The user-app and system-app filters split
 * packages by the system flags, so the two lists never overlap, and each filter can also select by
 * the stopped flag. The system-app filter also drops a fixed set of core packages and the active
 * launcher. It drops some packages that show the default app icon, storing each icon result in
 * ServerSettings so later calls can skip the bitmap comparison.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.calvetec.root.saver.hibernation.pro.App;
import com.tafayor.taflib.helpers.GraphicsHelper;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {

    static public String TAG = SystemUtil.class.getSimpleName();


    static public boolean isScreenOn()
    {
        boolean isScreenOn;
        PowerManager powerManager = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 21; older devices fall back to the deprecated isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            isScreenOn = powerManager.isInteractive();
        else
            isScreenOn = powerManager.isScreenOn();

        return isScreenOn;
    }



    static public boolean isAppEnabled(String pkg)
    {
        // If the lookup fails, for example because the package is not installed, the result stays
        // true.
        PackageManager pm = App.getContext().getPackageManager();
        boolean enabled = true;
        try{
            ApplicationInfo info = pm.getApplicationInfo(pkg,0);
            enabled = info.enabled;
        }
        catch(Exception e){LogHelper.logx(e);}

        return enabled;
    }


    static public boolean isSystemApp(String pkg)
    {
        PackageManager pm = App.getContext().getPackageManager();
        boolean isSystem = false;
        try{

            // This one hard-coded package is always reported as non-system, which matches how both
            // list filters treat it.
            if(pkg.equals("com.android.chrome"))
                return false;

            ApplicationInfo info = pm.getApplicationInfo(pkg,0);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                    (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){
                isSystem = true;
            }
        }
        catch(Exception e){LogHelper.logx(e);}
        return isSystem;
    }


    /**
     * If the lookup fails, the package counts as stopped.
     */
    static public boolean isAppStopped(String pkg)
    {
        PackageManager pm = App.getContext().getPackageManager();
        boolean isStopped = true;
        try{
            ApplicationInfo info = pm.getApplicationInfo(pkg,0);
            if ((info.flags & ApplicationInfo.FLAG_STOPPED) == 0){
                isStopped = false;
            }
        }
        catch(Exception e){LogHelper.logx(e);}

        return isStopped;
    }



    /**
     * User apps come first, then system apps; the two filters are disjoint, so no name appears
     * twice.
     */
    static public List<String> getInstalledApps(Context context, boolean includeSystem, boolean includeStopped)
    {
        // combine
        List<String> list = new ArrayList<String>();
        list.addAll( getUserApps(context, includeStopped));

        // add system apps if needed
        if (includeSystem){
            list.addAll( getSystemApps(context, includeStopped));
        }

        return list;
    }

    static public List<String> getRunningUserApps(Context context)
    {
        return getUserApps(context, false, false);
    }

    static public List<String> getStoppedUserApps(Context context)
    {
        return getUserApps(context, true, true);
    }

    static public List<String> getUserApps(Context context, boolean includeStopped)
    {
        return getUserApps(context, includeStopped, false);
    }

    /**
     * The flag pairs give: false,false lists running apps only; true,false lists all; true,true
     * lists stopped only; false,true can match nothing and returns an empty list.
     */
    static public List<String> getUserApps(Context context, boolean includeStopped, boolean onlyStopped)
    {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageList = pm.getInstalledPackages(0);

        List<String> list = new ArrayList<String>();

        for (PackageInfo pInfo : packageList)
        {
            try
            {
                // Skips empty names and this app's own package.
                if(pInfo.packageName != null && !pInfo.packageName.isEmpty() &&
                        !context.getPackageName().equals(pInfo.packageName))
                {
                    ApplicationInfo info = pm.getApplicationInfo(pInfo.packageName,0);
                    // Disabled apps never appear. An app counts as a user app when it has neither
                    // system flag, or when it is the hard-coded package that is also excluded from
                    // system lists.
                    if(info.enabled && (
                            ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) ||
                                    pInfo.packageName.equals("com.android.chrome")
                        ) &&
                        (includeStopped || (info.flags & ApplicationInfo.FLAG_STOPPED) == 0) &&
                        (!onlyStopped || (info.flags & ApplicationInfo.FLAG_STOPPED) != 0))
                    {
                        list.add(pInfo.packageName);
                    }
                }

            }
            catch(Exception e){LogHelper.logx(e);}

        }
        return list;
    }



    static public List<String> getRunningSystemApps(Context context)
    {
        return getSystemApps(context, false, false);
    }

    static public List<String> getStoppedSystemApps(Context context)
    {
        return getSystemApps(context, true, true);
    }

    static public List<String> getSystemApps(Context context, boolean includeStopped)
    {
        return getSystemApps(context, includeStopped, false);
    }


    /**
     * Same flag rules as getUserApps, applied to packages with either system flag. The list is
     * built in two steps: name exclusions first, then a default-icon check for the packages that
     * remain.
     */
    static public List<String> getSystemApps(Context context, boolean includeStopped, boolean onlyStopped)
    {

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageList = pm.getInstalledPackages(0);

        List<String> list = new ArrayList<String>();

        // Rebuilt on each call, so a change of launcher is picked up; matching is exact and
        // case-sensitive, unlike the own-package check below.
        List<String> except = new ArrayList<String>();
        except.add(PackageHelper.getActiveLauncher(context));

        except.add("com.android.systemui");

        except.add("com.android.phone");
        except.add("com.android.cellbroadcastreceiver");
        except.add("com.android.defcontainer");
        except.add("com.android.settings");
        except.add("android.process.media");
        except.add("android.process.acore");
        except.add("system_process");
        except.add("android");
        except.add("com.android.externalstorage");
        except.add("com.android.providers.contacts");
        except.add("com.google.android.googlequicksearchbox");
        except.add("com.google.android.gms");
        except.add("com.android.inputmethod");

        //samsung
        except.add("com.samsung.android.SettingsReceiver");
        except.add("com.sec.android.inputmethod");
        except.add("com.wssyncmldm");
        except.add("com.samsung.android.SettingsReceiver");

        // The platform default icon is rendered once per call; if that fails, the icon check below
        // is skipped and every package that passes the flag rules is listed.
        Bitmap defaultIconBitmap = null;
        try {
            Drawable defaultIconDrawable = ContextCompat.getDrawable(context,
                            android.R.drawable.sym_def_app_icon);
            if(defaultIconDrawable != null)
                defaultIconBitmap = GraphicsHelper.drawableToBitmap(defaultIconDrawable);
        }
        catch(Exception e){LogHelper.logx(e);}

        for (PackageInfo pInfo : packageList)
        {
            try {
                if (pInfo.packageName != null && !pInfo.packageName.isEmpty() &&
                        !context.getPackageName().equalsIgnoreCase(pInfo.packageName)
                        && !(except.contains(pInfo.packageName))) {
                    ApplicationInfo info = pm.getApplicationInfo(pInfo.packageName, 0);
                    if (info.enabled && (
                            ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) &&
                                    !pInfo.packageName.equals("com.android.chrome")) &&
                            (includeStopped || (info.flags & ApplicationInfo.FLAG_STOPPED) == 0) &&
                            (!onlyStopped || (info.flags & ApplicationInfo.FLAG_STOPPED) != 0)) {
                        // Without a reference bitmap, no package can be judged by its icon.
                        if (defaultIconBitmap == null) {
                            list.add(pInfo.packageName);

                        } else {
                            // skip apps whose icon is the default app icon
                            try {
                                // A verdict stored on an earlier call is reused. A default icon
                                // excludes the package only when the lowercased name also contains
                                // ".android." or "accessibility", on every call. Otherwise the
                                // package is listed.
                                boolean essentialName = pInfo.packageName.toLowerCase().contains(".android.")
                                        || pInfo.packageName.toLowerCase().contains("accessibility");
                                // On a repeat call, a stored verdict replaces icon loading. Only
                                // the icon result is stored, so a change to the name rule takes
                                // effect at once.
                                if (ServerSettings.i().findProcess(pInfo.packageName))
                                {
                                    if (ServerSettings.i().isEssentialProcess(pInfo.packageName) && essentialName)
                                    {
                                    } else {
                                        list.add(pInfo.packageName);
                                    }
                                } else {

                                    Drawable packageDrawable = PackageHelper.getAppIcon(context, pInfo.packageName);
                                    Bitmap packageBitmap = GraphicsHelper.drawableToBitmap(packageDrawable);
                                    // sameAs compares dimensions, config and pixels, so any
                                    // difference in the rendered icon makes this false.
                                    boolean isEssentialProcess = packageBitmap.sameAs(defaultIconBitmap);
                                    // The verdict is stored before the name test, so later calls
                                    // reuse it whatever the name rule decides.
                                    ServerSettings.i().setEssentialProcess(pInfo.packageName, isEssentialProcess);

                                    // Example: "com.example.android.tool" with a default icon is
                                    // dropped; "com.example.tool" with a default icon is still
                                    // listed, since the name test fails.
                                    if( !isEssentialProcess || !essentialName) {
                                        list.add(pInfo.packageName);
                                    }

                                }

                            }
                            catch(Exception e){
                                LogHelper.logx(e);
                                // If the icon check fails, the package is kept in the list rather
                                // than dropped.
                                list.add(pInfo.packageName);
                            }
                        }

                    }
                }

            }
            catch(Exception e){LogHelper.logx(e);}

        }

        // One bitmap per uncached package becomes garbage here; System.gc only suggests a
        // collection to the runtime.
        System.gc();
        return list;
    }
}
