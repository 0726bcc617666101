/*
 * Application subclass whose startup only defers to the platform. It also holds two private static
 * helpers: one turns on StrictMode's default policies, and one enables debug logging in the
 * platform LoaderManager and the androidx FragmentManager.
 */
package com.calvetec.root.saver.hibernation.pro.tasker;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.LoaderManager;
import android.os.Build;
import android.os.StrictMode;

import androidx.fragment.app.FragmentManager;

public final class PluginApplication extends Application
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void enableApiLevel9Debugging()
    {
        StrictMode.enableDefaults();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void enableApiLevel11Debugging()
    {
        LoaderManager.enableDebugLogging(true);
        FragmentManager.enableDebugLogging(true);

    }
}
