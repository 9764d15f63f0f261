package com.github.orangegangsters.lollipin.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * One user's lock store in SharedPreferences: whether the lock is on, the PIN (only a salted
 * SHA-256 hash is kept), the count of wrong PINs in a row and the time of the last unlock.
 */
public class LockStore {

    private static final String PREF_FILE = "lollipin_lock";
    private static final String KEY_ENABLED = "pin_lock_enabled";
    private static final String KEY_HASH = "pin_hash";
    private static final String KEY_SALT = "pin_salt";
    private static final String KEY_FAILURES = "pin_failures";
    private static final String KEY_LAST_UNLOCK = "pin_last_unlock";

    private final SharedPreferences prefs;
    private final String prefix;

    public LockStore(Context context, String userId) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        prefix = (userId == null ? "" : userId) + ".";
    }

    /** Turns the lock on or off for this user. */
    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(prefix + KEY_ENABLED, enabled).apply();
    }

    /** Whether the lock is on for this user. */
    public boolean isEnabled() {
        return prefs.getBoolean(prefix + KEY_ENABLED, false);
    }

    public boolean hasPin() {
        return prefs.contains(prefix + KEY_HASH);
    }

    /** Stores the PIN hashed with a new salt; null removes it. */
    public void setPin(String pin) {
        SharedPreferences.Editor editor = prefs.edit();
        if (pin == null) {
            editor.remove(prefix + KEY_HASH).remove(prefix + KEY_SALT);
        } else {
            byte[] saltBytes = new byte[16];
            new SecureRandom().nextBytes(saltBytes);
            String salt = Base64.encodeToString(saltBytes, Base64.NO_WRAP);
            editor.putString(prefix + KEY_SALT, salt).putString(prefix + KEY_HASH, hash(salt, pin));
        }
        editor.putInt(prefix + KEY_FAILURES, 0).apply();
    }

    public boolean checkPin(String pin) {
        String stored = prefs.getString(prefix + KEY_HASH, null);
        String salt = prefs.getString(prefix + KEY_SALT, "");
        return stored != null && pin != null && stored.equals(hash(salt, pin));
    }

    public int getFailureCount() {
        return prefs.getInt(prefix + KEY_FAILURES, 0);
    }

    public void setFailureCount(int count) {
        prefs.edit().putInt(prefix + KEY_FAILURES, count).apply();
    }

    public long getLastUnlock() {
        return prefs.getLong(prefix + KEY_LAST_UNLOCK, 0L);
    }

    public void setLastUnlock(long time) {
        prefs.edit().putLong(prefix + KEY_LAST_UNLOCK, time).apply();
    }

    static String hash(String salt, String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes("UTF-8"));
            byte[] out = digest.digest(pin.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
