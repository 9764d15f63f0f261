// Stand-in for Tray's net.grandcentrix.tray.TrayPreferences (obfuscated a_2): a versioned
// preference module, kept in SharedPreferences named "tray_" + module. Obfuscated members:
// a(int) = onCreate(initialVersion), a(int, int) = onUpgrade(old, new), a(key, value) = put,
// b(key, default) = getString.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {

    private static final String VERSION_KEY = "__tray_version__";

    private final SharedPreferences preferences;
    private final String module;

    public a_2(Context context, String module, int version) {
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
            a(version);
        } else if (old < version) {
            a(old, version);
        } else {
            throw new IllegalStateException("downgrade of " + module + " from " + old + " to " + version);
        }
        preferences.edit().putInt(VERSION_KEY, version).commit();
    }

    /** onCreate: the module is created for the first time, at initialVersion. */
    protected void a(int initialVersion) {
    }

    /** onUpgrade: the stored module has oldVersion, the code newVersion. */
    protected void a(int oldVersion, int newVersion) {
    }

    /** put: stores value under key; true when written. */
    public boolean a(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    /** getString: the value under key, or defaultValue. */
    public String b(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getName() {
        return module;
    }

    public int getVersion() {
        return preferences.getInt(VERSION_KEY, 0);
    }
}
