/*
 * Row object shared by the three app tables. It carries an integer id, which the table classes
 * fill in from the database, and a package name that starts as an empty string, so getPackage is
 * non-null until a caller sets otherwise.
 */
package com.calvetec.root.saver.hibernation.pro.db;

import com.tafayor.taflib.helpers.LogHelper;

public class AppEntity implements Cloneable {
    public static String TAG = AppEntity.class.getSimpleName();

    private int mId;
    private String mPackage;

    public AppEntity() {
        init();
    }

    public AppEntity(String pkg) {
        init();
        mPackage = pkg;
    }

    private void init(){
        mPackage="";
    }

    public void setId(int value){
        mId = value;
    }
    public int getId(){
        return mId;
    }

    public void setPackage(String value){
        mPackage = value;
    }
    public String getPackage(){
        return mPackage;
    }

    /**
     * Makes a shallow copy through Object.clone. If that throws, the error is logged and this same
     * instance is returned in place of a copy.
     */
    @Override
    public AppEntity clone(){
        AppEntity clone = this;
        try {
            clone = (AppEntity) super.clone();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return  clone;
    }

}
