/*
 * Adapts the shared UpgraderBase to this app. It supplies the license key and product id, and it
 * disables itself when App.FORCE_PRO is set. It reads the saved state through App.isPro and
 * forwards every new state to ProHelper.updateProState.
 */
package com.calvetec.root.saver.hibernation.pro.pro;

import androidx.appcompat.app.AppCompatActivity;

import com.calvetec.root.saver.hibernation.pro.App;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.UpgraderBase;

public class Upgrader extends UpgraderBase {
    static String TAG = Upgrader.class.getSimpleName();

    public Upgrader(AppCompatActivity activity) {
        super(activity, ProConfig.GOOGLE_PLAY_KEY, ProConfig.SKU_PRO);

        setEnabled(!App.FORCE_PRO);
    }

    @Override
    protected boolean getSavedProState() {
        return App.isPro();
    }

    @Override
    protected void updateProState(boolean isUpgraded) {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "updateProState "+isUpgraded);

        ProHelper.updateProState(isUpgraded);
    }
}
