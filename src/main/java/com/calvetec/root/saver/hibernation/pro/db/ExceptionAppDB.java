/*
 * Static data layer for the ExceptionApp table, with the same one-package-per-row layout and the
 * same methods as CustomAppDB. Rows pass through AppEntity via readCursor and getContentValues
 * over the database from DbHelper.i(). Most failures are logged and turned into null, false, zero
 * or an empty list. Static synchronized methods serialize on this class, independently of the
 * other table classes. add checks exists before inserting, which keeps each package to one row.
 */
package com.calvetec.root.saver.hibernation.pro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tafayor.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ExceptionAppDB {

    public static final String TABLE_NAME = "ExceptionApp";
    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";
    public static String TAG = ExceptionAppDB.class.getSimpleName();

    private SQLiteDatabase mDB;
    private Context mContext;


    private static class Loader {
        static final ExceptionAppDB INSTANCE = new ExceptionAppDB();
    }

    /**
     * Returns the singleton built by the holder class on first use; each call replaces its stored
     * context.
     */
    public static ExceptionAppDB i(Context context) {
        ExceptionAppDB inst= ExceptionAppDB.Loader.INSTANCE;
        inst.setContext(context);
        return inst;
    }

    public void setContext(Context context){
        mContext = context;
    }

    /**
     * Lists the column names in schema order, as a new array on each call.
     */
    public static String [] getColumns() {
        String [] columns = {
                COL_ID,
                COL_PACKAGE
        };
        return columns;
    }

    /**
     * Skips packages already stored; otherwise it inserts and copies the new row id into the
     * entity. A failed insert yields -1 from SQLiteDatabase.insert, so the id becomes -1.
     * Inserting "x.y" into an empty table gives id 1.
     */
    public synchronized static void add(AppEntity app) {
        try {
            if (exists(app.getPackage()))
                return;

            SQLiteDatabase db = DbHelper.i().getWritableDatabase();

            app.setId(
                    (int) db.insert(TABLE_NAME ,null, getContentValues(app))
            );

        } catch(Exception e){
            LogHelper.logx( e);
        }
    }


    /**
     * Unlike the other queries here, getReadableDatabase is called before the try, so an error
     * opening the database reaches the caller instead of being logged.
     */
    public synchronized static AppEntity getOne(int id){
        SQLiteDatabase db = DbHelper.i().getReadableDatabase();
        AppEntity app = null;
        try {

            String query=  "id"+"=?";
            Cursor c =  db.query(
                    TABLE_NAME,
                    null,
                    query,
                    new String[]{ ""+id},
                    null,
                    null,
                    null,
                    null
            );

            // Reads at most one row, since id is the primary key; returns null when there is none.
            if (c.moveToFirst() ) {
                app = new AppEntity();
                readCursor(c, app);
            }
            c.close();
        } catch(Exception e){
            LogHelper.logx( e);
        }

        return app;
    }

    /**
     * A null package returns null without querying.
     */
    public synchronized static AppEntity getOneByPackage(String pkgName){
        if (pkgName == null)
            return null;

        return getOne(COL_PACKAGE,pkgName);
    }

    /**
     * col is concatenated into the selection and only val is bound, so col must name a real
     * column. Returns the first matching row or null. As in getOne(int), a failure to open the
     * database propagates to the caller.
     */
    public synchronized static AppEntity getOne(String col, String val){
        SQLiteDatabase db = DbHelper.i().getReadableDatabase();
        AppEntity entity = null;
        try {

            String query=  col+"=?";
            Cursor cursor=  db.query(
                    TABLE_NAME,
                    null,
                    query,
                    new String[]{ val},
                    null,
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst() ) {

                entity = new AppEntity();
                readCursor(cursor, entity);

            }else
                entity = null;
            cursor.close();

        } catch(Exception e){
            LogHelper.logx( e);
        }

        return entity;
    }

    /**
     * Builds a new entity for each row. An empty table or a caught error returns an empty list
     * rather than null.
     */
    public synchronized static List<AppEntity> getAll(){
        List<AppEntity> list = new ArrayList<>();
        try {

            String sqlString = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.rawQuery(sqlString, null);

            if (cursor.moveToFirst()) {
                do {
                    AppEntity entity = new AppEntity();
                    readCursor(cursor, entity);
                    list.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch(Exception e){
            LogHelper.logx( e);
        }

        return list;
    }

    /**
     * Row count comes from a full SELECT's cursor: two stored packages give 2, and an error gives
     * 0.
     */
    public synchronized static int getCount(){
        int count = 0;
        try {

            String sqlString = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor c = db.rawQuery(sqlString, null);
            count = c.getCount();
            c.close();
        } catch(Exception e){
            LogHelper.logx( e);
        }

        return count;
    }


    /**
     * Matches the row by the entity's id and rewrites only the package. An id with no row changes
     * nothing.
     */
    public synchronized static void update(AppEntity entity) {

        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.update(TABLE_NAME, getContentValues(entity), COL_ID + " = ?", new String[]{String.valueOf(entity.getId())});

        } catch(Exception e){
            LogHelper.logx( e);
        }
    }

    /**
     * Looks the package up to get its row id and deletes that row. A missing or null package
     * deletes nothing.
     */
    public synchronized static void delete(String pkgName) {
        AppEntity app = getOneByPackage(pkgName);
        if (app!=null) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();
                db.delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(app.getId())});
            } catch (Exception e) {
                LogHelper.logx( e);
            }
        }
    }

    public synchronized static void delete(AppEntity app) {
        delete(app,true);
    }

    /**
     * Deletes whatever row has this entity's id, whatever its package; an unset id of 0 matches no
     * row created by add.
     */
    public synchronized static void delete(AppEntity app, boolean notify) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(app.getId())});

        } catch(Exception e){
            LogHelper.logx( e);
        }
    }

    public synchronized static void delete(int id) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(id)});

        } catch(Exception e){
            LogHelper.logx( e);
        }
    }


    /**
     * A null where clause clears every row and keeps the table.
     */
    public synchronized static void deleteAll() {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME,null,null );

        } catch(Exception e){
            LogHelper.logx( e);
        }
    }


    /**
     * add calls this before inserting to avoid duplicate packages.
     */
    public synchronized static boolean exists(String pkgName){
        return colExists(COL_PACKAGE,pkgName);
    }

    /**
     * True when any row holds val in column col. A caught error reports false, so add would go on
     * to insert.
     */
    public synchronized static boolean colExists(String col, String val){
        boolean exists = false;
        try {

            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            String query=  col+"=?";

            Cursor c =  db.query(
                    TABLE_NAME,
                    null,
                    query,
                    new String[]{ val},
                    null,
                    null,
                    null
            );

            if (c.getCount() > 0)
                exists = true;

            c.close();

        } catch(Exception e){
            LogHelper.logx( e);
        }

        return exists;
    }

    /**
     * Finds columns by name, which works because callers always select every column.
     */
    private static void readCursor(Cursor cursor, AppEntity entity){
        entity.setId(
                cursor.getInt(cursor.getColumnIndex(COL_ID))
        );
        entity.setPackage(
                cursor.getString(cursor.getColumnIndex(COL_PACKAGE))
        );
    }


    /**
     * Puts only the package, leaving id to SQLite on insert and out of the SET list on update.
     */
    private static ContentValues getContentValues(AppEntity entity){
        ContentValues cv = new ContentValues();
        cv.put(COL_PACKAGE, entity.getPackage());

        return cv;
    }


    /**
     * id as INTEGER PRIMARY KEY aliases the rowid, so insert assigns it automatically.
     */
    public static String getCreateQuery() {
        String query = "CREATE TABLE " + TABLE_NAME + "("
                + COL_ID + " INTEGER PRIMARY KEY,"
                + COL_PACKAGE + " TEXT"
                +")";
        return query;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Called from DbHelper.onUpgrade; it makes no schema change for this table.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

}
