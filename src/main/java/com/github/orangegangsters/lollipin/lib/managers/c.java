package com.github.orangegangsters.lollipin.lib.managers;

/**
 * Who the lock is for: the current user id (the PIN and its settings are kept per user) and that
 * user's lock setting listener. One per process.
 */
public class c {

    private static c instance;

    private String userId = "";
    private a lockSetting;

    private c() {
    }

    public static synchronized c a() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /** Sets the current user. */
    public void a(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /** The current user, "" before any login. */
    public String c() {
        return userId;
    }

    /** Sets the current user's lock setting listener. */
    public void a(a setting) {
        this.lockSetting = setting;
    }

    /** The current user's lock setting listener, or null. */
    public a b() {
        return lockSetting;
    }
}
