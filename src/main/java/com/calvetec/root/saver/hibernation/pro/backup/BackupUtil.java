package com.calvetec.root.saver.hibernation.pro.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.fragment.app.FragmentManager;

import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.db.DbHelper;
import com.calvetec.root.saver.hibernation.pro.logic.ServerManager;
import com.calvetec.root.saver.hibernation.pro.prefs.SettingsHelper;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.taflib.helpers.MsgHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Backs up the hibernator database (the custom, exception and persistent app lists) and the
 * settings to external storage, and brings them back.
 */
public class BackupUtil {
    public static String TAG = "BackupUtil";
    static String BACKUP_FOLDER = "backup";
    static String DB_FILE = DbHelper.DATABASE_NAME + ".db";
    static String SETTINGS_FILE = "settings.properties";
    static String TRANSFER_PREFS = "backupTransfer";

    static File getBackupDir(Context context) {
        return new File(new File(Environment.getExternalStorageDirectory(), context.getPackageName()), BACKUP_FOLDER);
    }

    public static boolean checkBackupAvailable(Context context) {
        File dir = getBackupDir(context);
        return new File(dir, DB_FILE).isFile() && new File(dir, SETTINGS_FILE).isFile();
    }

    public static void backup(Context context, FragmentManager fragmentManager) {
        try {
            File dir = getBackupDir(context);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("can't create " + dir);

            DbHelper.i().getWritableDatabase();
            DbHelper.i().release();
            copy(context.getDatabasePath(DbHelper.DATABASE_NAME), new File(dir, DB_FILE));

            SharedPreferences transfer = context.getSharedPreferences(TRANSFER_PREFS, Context.MODE_PRIVATE);
            transfer.edit().clear().commit();
            SettingsHelper.i().exportPrefs(transfer);
            Properties settings = new Properties();
            for (Map.Entry<String, ?> entry : transfer.getAll().entrySet()) {
                settings.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
            transfer.edit().clear().commit();
            OutputStream out = new FileOutputStream(new File(dir, SETTINGS_FILE));
            try {
                settings.store(out, null);
            } finally {
                out.close();
            }
            MsgHelper.toastSlow(context, R.string.msg_info_backupDone);
        } catch (Exception e) {
            LogHelper.logx(e);
            MsgHelper.toastSlow(context, R.string.msg_error_backupFailed);
        }
    }

    public static void restore(Context context, FragmentManager fragmentManager, Runnable onRestored) {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "restore");
        try {
            File dir = getBackupDir(context);
            Properties settings = new Properties();
            InputStream in = new FileInputStream(new File(dir, SETTINGS_FILE));
            try {
                settings.load(in);
            } finally {
                in.close();
            }

            DbHelper.i().release();
            File dbFile = context.getDatabasePath(DbHelper.DATABASE_NAME);
            new File(dbFile.getPath() + "-wal").delete();
            new File(dbFile.getPath() + "-shm").delete();
            copy(new File(dir, DB_FILE), dbFile);
            DbHelper.reloadInstance();

            SharedPreferences transfer = context.getSharedPreferences(TRANSFER_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = transfer.edit().clear();
            for (String key : settings.stringPropertyNames()) {
                editor.putString(key, settings.getProperty(key));
            }
            editor.commit();
            for (String key : settings.stringPropertyNames()) {
                SettingsHelper.i().importPref(key, transfer);
            }
            transfer.edit().clear().commit();

            ServerManager.reloadDB();
            onRestored.run();
        } catch (Exception e) {
            LogHelper.logx(e);
            MsgHelper.toastSlow(context, R.string.msg_error_backupDataNotFound);
        }
    }

    static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
