// Stand-in for Tray's net.grandcentrix.tray.TrayPreferences: a versioned preference module, kept
// in SharedPreferences named "tray_" + module.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class TrayPreferences {

    private static final String VERSION_KEY = "__tray_version__";

    private final SharedPreferences preferences;
    private final String module;

    public TrayPreferences(Context context, String module, int version) {
        this.module = module;
        this.preferences = context.getSharedPreferences("tray_" + module, Context.MODE_PRIVATE);
        changeVersion(version);
    }

    private synchronized void changeVersion(int version) {
        if (version < 1) {
            throw new IllegalArgumentException("version must be > 0, was " + version);
        }
        int old = preferences.getInt(VERSION_KEY, 0);
        if (old == version) {
            return;
        }
        if (old == 0) {
            onCreate(version);
        } else if (old < version) {
            onUpgrade(old, version);
        } else {
            throw new IllegalStateException("downgrade of " + module + " from " + old + " to " + version);
        }
        preferences.edit().putInt(VERSION_KEY, version).commit();
    }

    /** The module is created for the first time, at initialVersion. */
    protected void onCreate(int initialVersion) {
    }

    /** The stored module has oldVersion, the code newVersion. */
    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    /** Stores value under key; true when written. */
    public boolean put(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    /** The value under key, or defaultValue. */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getName() {
        return module;
    }

    public int getVersion() {
        return preferences.getInt(VERSION_KEY, 0);
    }
}
