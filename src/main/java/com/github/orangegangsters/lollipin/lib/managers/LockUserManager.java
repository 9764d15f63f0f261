package com.github.orangegangsters.lollipin.lib.managers;

/**
 * Who the lock is for: the current user id (the PIN and its settings are kept per user) and that
 * user's lock setting listener. One per process.
 */
public class LockUserManager {

    private static LockUserManager instance;

    private String userId = "";
    private LockSettingListener lockSetting;

    private LockUserManager() {
    }

    public static synchronized LockUserManager getInstance() {
        if (instance == null) {
            instance = new LockUserManager();
        }
        return instance;
    }

    /** Sets the current user. */
    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /** The current user, "" before any login. */
    public String getUserId() {
        return userId;
    }

    /** Sets the current user's lock setting listener. */
    public void setLockSettingListener(LockSettingListener setting) {
        this.lockSetting = setting;
    }

    /** The current user's lock setting listener, or null. */
    public LockSettingListener getLockSettingListener() {
        return lockSetting;
    }
}
