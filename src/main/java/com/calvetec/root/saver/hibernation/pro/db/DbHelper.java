/*
 * Opens the app's SQLite database, which holds the TargetApp, ExceptionApp and PersistantApp
 * tables, and supplies it to the three table classes. A new database gets all three tables in
 * onCreate. An existing database at an older version is handed to each class's onUpgrade. One
 * lazily built static instance serves every data call, and reloadInstance closes it and builds a
 * new one.
 */
package com.calvetec.root.saver.hibernation.pro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvetec.root.saver.hibernation.pro.App;

public class DbHelper extends SQLiteOpenHelper {

    public static String TAG = DbHelper.class.getSimpleName();
    public static final int DATABASE_VERSION = 2; // 2:add PersistantApp
    public static final String DATABASE_NAME = "hibernator";
    private Context mContext;

    private static DbHelper sInstance;

    /**
     * Built on the first call from App.getContext(), so callers pass no context. It is
     * synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static DbHelper i() {
        if (sInstance == null) {
            sInstance = new DbHelper(App.getContext());
        }
        return sInstance;
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;

        sql = CustomAppDB.getCreateQuery();
        db.execSQL(sql);

        sql = ExceptionAppDB.getCreateQuery();
        db.execSQL(sql);
        
        sql = PersistentAppDB.getCreateQuery();
        db.execSQL(sql);
    }

    // Upgrading Database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each table class applies its own steps for the version range, and only PersistentAppDB
        // does anything: it creates its table when coming from version 1. A new table needs both a
        // create call in onCreate and an upgrade step here, or databases that were upgraded will
        // not have it.
        if (newVersion > oldVersion) {
            CustomAppDB.onUpgrade(db, oldVersion, newVersion);
            ExceptionAppDB.onUpgrade(db, oldVersion, newVersion);
            PersistentAppDB.onUpgrade(db, oldVersion, newVersion);
        }

    }


    /**
     * Does nothing if no instance was ever created. Otherwise it closes the open database and
     * builds a new helper, so later calls get a fresh connection.
     */
    public synchronized static void reloadInstance() {
        if (sInstance != null) {
            sInstance.release();
            sInstance = null;
            System.gc();
            i();
        }
    }

    public synchronized void release() {
        close();
    }

}
