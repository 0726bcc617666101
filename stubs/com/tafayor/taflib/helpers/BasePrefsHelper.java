/*
 * Stand-in for com.tafayor.taflib.helpers.BasePrefsHelper of the maker's helper library: typed
 * settings kept in a SharedPreferences file, with declared value types and change listeners.
 */
package com.tafayor.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasePrefsHelper {
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_INT = 2;
    public static final int TYPE_STRING = 3;

    protected Context mContext;
    private final Map<String, Integer> mPrefTypes = new HashMap<>();
    private final CopyOnWriteArrayList<PrefsListener> mListeners = new CopyOnWriteArrayList<>();

    public interface PrefsListener {
        void onPrefChanged(String key);
    }

    public BasePrefsHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected abstract String getSharedPreferencesName();

    protected SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    public void setPrefType(String key, int type) {
        mPrefTypes.put(key, type);
    }

    public void addPrefsListener(PrefsListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removePrefsListener(PrefsListener listener) {
        mListeners.remove(listener);
    }

    private Object read(String key) {
        return getPrefs().getAll().get(key);
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = read(key);
        return value == null ? def : Boolean.parseBoolean(value.toString());
    }

    public int getInt(String key, int def) {
        Object value = read(key);
        try {
            return value == null ? def : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String key, long def) {
        Object value = read(key);
        try {
            return value == null ? def : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String getString(String key, String def) {
        Object value = read(key);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String key, String subKey, boolean def) {
        return getBoolean(key + "." + subKey, def);
    }

    public boolean contains(String key, String subKey) {
        return getPrefs().contains(key + "." + subKey);
    }

    public void put(String key, String subKey, boolean value) {
        put(key + "." + subKey, value);
    }

    public void put(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
        notifyListeners(key);
    }

    public void put(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
        notifyListeners(key);
    }

    public void put(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
        notifyListeners(key);
    }

    public void put(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
        notifyListeners(key);
    }

    /**
     * Writes every stored value into the given preferences, each as its declared type, so that
     * preference widgets bound to that file read them.
     */
    public void exportPrefs(SharedPreferences target) {
        SharedPreferences.Editor editor = target.edit();
        for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            Integer type = mPrefTypes.get(key);
            if (type == null) {
                Object raw = entry.getValue();
                if (raw instanceof Boolean) editor.putBoolean(key, (Boolean) raw);
                else if (raw instanceof Integer) editor.putInt(key, (Integer) raw);
                else if (raw instanceof Long) editor.putLong(key, (Long) raw);
                else editor.putString(key, value);
            } else if (type == TYPE_BOOLEAN) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else if (type == TYPE_INT) {
                editor.putInt(key, getInt(key, 0));
            } else {
                editor.putString(key, value);
            }
        }
        editor.commit();
    }

    /**
     * Takes one value back from the given preferences, converted to the key's declared type.
     */
    public void importPref(String key, SharedPreferences source) {
        Object raw = source.getAll().get(key);
        if (raw == null) return;
        Integer type = mPrefTypes.get(key);
        String value = raw.toString();
        if (type == null) {
            if (raw instanceof Boolean) put(key, (Boolean) raw);
            else if (raw instanceof Integer) put(key, (Integer) raw);
            else if (raw instanceof Long) put(key, (Long) raw);
            else put(key, value);
        } else if (type == TYPE_BOOLEAN) {
            put(key, Boolean.parseBoolean(value));
        } else if (type == TYPE_INT) {
            put(key, Integer.parseInt(value));
        } else {
            put(key, value);
        }
    }

    public void updatePreferenceSummary(Context context, Preference preference, String key) {
        if (preference instanceof ListPreference) {
            CharSequence entry = ((ListPreference) preference).getEntry();
            preference.setSummary(entry == null ? "" : entry);
        } else if (preference != null) {
            preference.setSummary(getString(key, ""));
        }
    }

    protected void notifyListeners(String key) {
        for (PrefsListener listener : mListeners) {
            listener.onPrefChanged(key);
        }
    }
}
