/*
 * Full-screen activity that wakes the screen over the lock screen, shows the dimming layout, and
 * closes itself seven seconds after each intent it receives. A tap anywhere cancels every pending
 * close, asks ServerManager to release, and finishes at once.
 */
package com.calvetec.root.saver.hibernation.pro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.logic.ServerManager;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LocaleContextWrapper;
import com.tafayor.taflib.helpers.LogHelper;

public class HibernateAndSleepActivity extends Activity
{
    public static String TAG = "HibernateAndSleepActivity";

    Handler mHandler;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, App.settings().getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The title feature and full-screen flags are requested before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if( Gtaf.isDebug() )
            LogHelper.log(TAG, "onCreate" );

        // Created before processIntent, which needs it. A no-argument Handler posts to the looper
        // of the thread that creates it, here the main thread.
        mHandler = new Handler();

        // These flags turn the screen on, keep it on, show the window above the lock screen and
        // dismiss the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.dimming_screen);
        processIntent(getIntent());

        View rootView = findViewById(android.R.id.content);
        if (rootView != null)
        {
            rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passing null removes every pending runnable, so no delayed finish fires
                    // after this explicit one.
                    mHandler.removeCallbacksAndMessages( null );
                    ServerManager.requestRelease();
                    finish();
                }
            });
        }

    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if( Gtaf.isDebug() )
            LogHelper.log(TAG, "onNewIntent" );

        // Each new intent adds another delayed finish without removing the earlier one, so the
        // first one posted still closes the activity on schedule.
        processIntent(intent);
    }

    void processIntent(Intent intent)
    {
        // The delay is 7 * 1000 = 7000 milliseconds.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        } , 7*1000 );
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        if( Gtaf.isDebug() )
            LogHelper.log(TAG, "onResume" );
    }
    @Override
    protected void onPause() 
    {
        super.onPause();
        if( Gtaf.isDebug() )
            LogHelper.log(TAG, "onPause" );
    }
    @Override
    protected void onStop() 
    {
        super.onStop();
        if( Gtaf.isDebug() )
            LogHelper.log(TAG, "onStop" );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if( Gtaf.isDebug() )
            LogHelper.log(TAG, "onDestroy" );
    }
}
