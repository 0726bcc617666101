/*
 * Shows a dialog-styled chooser where the user adds a home-screen shortcut for hibernate or for
 * hibernate-and-sleep, and then closes. Each button builds an intent aimed at
 * ShortcutReceiverActivity with the matching action. The launcher is then asked to add it: before
 * Android O through the legacy install broadcast, from O on through ShortcutManager pinning. A
 * toast follows once the request is sent. Exceptions inside the two creation methods are logged
 * and not rethrown.
 */
package com.calvetec.root.saver.hibernation.pro.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calvetec.root.saver.hibernation.pro.App;
import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.utils.UiUtil;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LocaleContextWrapper;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.MsgHelper;

public class ShortcutsActivity extends AppCompatActivity {
    public static String TAG = ShortcutsActivity.class.getSimpleName();
    /**
     * Set in onCreate and used by the pinning path, so the creation methods need onCreate to have
     * run first.
     */
    private Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        // set locale
        super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "onCreate");

        mContext = this;
        // The theme is applied before super.onCreate and setContentView, so the dialog theme is in
        // place when the window and layout are created.
        UiUtil.applyActivityDialogTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcuts);

        setTitle(R.string.shortcut_title);

        View hibernateBtn = findViewById(R.id.shortcut_hibernate);
        View hibernateSleepBtn = findViewById(R.id.shortcut_hibernate_sleep);

        // The same setting makes ShortcutReceiverActivity fall back to plain hibernation, so the
        // option is offered only when it would differ.
        if(!App.settings().getShowProgressWindow()) {
            //hide the hibernate-and-sleep option when the progress window is disabled
            hibernateSleepBtn.setVisibility(View.GONE);
        }

        hibernateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createHibernateShortcut();

                // The chooser closes straight after the request, whether or not a shortcut was
                // actually added.
                finish();
            }
        });

        hibernateSleepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createHibernateAndSleepShortcut();
                finish();
            }
        });
    }


    /**
     * The flags open the receiver in a fresh, cleared task that stays out of recents. This lets a
     * tap from the home screen start it directly.
     */
    void createHibernateShortcut(){

        Intent intent = new Intent(this, ShortcutReceiverActivity.class);
        intent.setAction(ShortcutReceiverActivity.ACTION_HIBERNATE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent addIntent = new Intent();
                // Legacy launchers read this extra and skip adding a second copy of the same
                // shortcut.
                addIntent.putExtra("duplicate", false);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.shortcut_hibernate));
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
                        .fromContext(this, R.mipmap.ic_shortcut_hibernate);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

                // The broadcast gives no reply, so the toast below shows even if no launcher
                // handles it.
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(addIntent);

            } else {
                // From O on, pinning goes through ShortcutManager with the fixed id "hibernate",
                // so pinning again reuses that id. If the launcher can't pin, nothing is created
                // and no toast shows.
                ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);

                if (shortcutManager.isRequestPinShortcutSupported()) {
                    //Define the shortcut using ShortcutInfo.Builder
                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(mContext, "hibernate")
                                    .setShortLabel(getString(R.string.shortcut_hibernate))
                                    .setIcon(Icon.createWithResource(mContext, R.mipmap.ic_shortcut_hibernate))
                                    .setIntent(intent)
                                    .build();

                    // With a null callback no result comes back. The launcher asks the user to
                    // confirm, and the toast appears before that answer.
                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                } else {
                    return;
                }
            }

            MsgHelper.toastSlow(getApplicationContext(), R.string.shortcut_createdMsg);

        } catch (Exception ex) {
            // Any exception from building or sending the request is logged here. The click handler
            // then still finishes the activity.
            LogHelper.logx(ex);
        }
    }


    /**
     * Mirrors createHibernateShortcut with its own action, label and icon. The pin id
     * "hibernateAndSleep" differs from "hibernate", so both shortcuts can be pinned side by side.
     * Here the intent is also built inside the try.
     */
    void createHibernateAndSleepShortcut(){

        try{

            Intent intent =  new Intent(this, ShortcutReceiverActivity.class);
            intent.setAction(ShortcutReceiverActivity.ACTION_HIBERNATE_SLEEP);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent addIntent = new Intent();
                addIntent.putExtra("duplicate", false);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.shortcut_hibernateAndSleep));
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
                        .fromContext(this, R.mipmap.ic_shortcut_hibernate_sleep);


                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(addIntent);

            }
            else {
                ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);

                if (shortcutManager.isRequestPinShortcutSupported()) {

                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(mContext, "hibernateAndSleep").setShortLabel(getString(R.string.shortcut_hibernateAndSleep))
                                    .setIcon(Icon.createWithResource(mContext, R.mipmap.ic_shortcut_hibernate_sleep))
                                    .setIntent(intent)
                                    .build();

                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                } else {
                    // Leaves before the toast when the launcher cannot pin, so nothing is reported
                    // to the user.
                    return;
                }
            }


            // Shows the same confirmation as the hibernate shortcut, passed as a resolved string
            // instead of a resource id.
            MsgHelper.toastSlow(getApplicationContext(), getResources().getString(R.string.shortcut_createdMsg));

    } catch (Exception ex) {
            LogHelper.logx(ex);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(Gtaf.isDebug()) LogHelper.log(TAG, "onDestroy");
    }

}
