/*
 * Wraps a stored AppEntity with the display data a list row needs: a label read once when the
 * entry is built, an icon looked up from the package manager on each call, and a selection flag.
 * If the app's label is empty, the package name is shown instead.
 */
package com.calvetec.root.saver.hibernation.pro.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.calvetec.root.saver.hibernation.pro.db.AppEntity;
import com.tafayor.taflib.helpers.PackageHelper;

public class TargetAppEntry {
    AppEntity mAppEntity;
    private String mAppTitle;
    private Context mContext;
    private boolean mSelected;

    public TargetAppEntry( ) {
        init();
    }
    /**
     * Only this constructor sets the context and entity that getAppIcon needs. setEntity sets the
     * entity alone.
     */
    public TargetAppEntry(Context context, AppEntity entity ) {
        init();
        mContext = context;
        mAppEntity = entity;
        mAppTitle = PackageHelper.getAppLabel(context, entity.getPackage());
        // An empty label falls back to the package name, so a row never shows a blank title.
        if ( mAppTitle.isEmpty() ){
            mAppTitle = entity.getPackage();
        }
    }
    private void init(){
        mSelected = false;
        mAppTitle = "";
    }
    public void setEntity(AppEntity entity ){
        mAppEntity = entity;
    }
    public AppEntity getEntity(){
        return mAppEntity;
    }

    public String getAppTitle() {
        return mAppTitle;
    }
    /**
     * The icon is fetched again on every call; nothing is cached here.
     */
    public Drawable getAppIcon() {
        return PackageHelper.getAppIcon(mContext, mAppEntity.getPackage());
    }
    public void setSelected(boolean selected){
        mSelected = selected;
    }
    public boolean getSelected(){
        return mSelected;
    }
}
