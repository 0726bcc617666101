package com.calvetec.root.saver.hibernation.pro.tasker;

import android.content.Context;

import com.tafayor.taflib.helpers.AppHelper;

public final class Constants {

    public static int getVersionCode(Context context) {
        return AppHelper.getVersionCode(context);
    }
}
