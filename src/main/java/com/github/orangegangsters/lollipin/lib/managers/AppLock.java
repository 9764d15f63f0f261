package com.github.orangegangsters.lollipin.lib.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The app lock of the current user (see LockUserManager). It follows the app's activities
 * (LifeCycleInterface callbacks): after the app was left longer than the timeout, or at the first
 * screen of a new process, the next resumed screen opens the lock screen (type UNLOCK_PIN). The PIN
 * and the on/off state are kept per user in LockStore.
 */
public class AppLock implements com.github.orangegangsters.lollipin.lib.interfaces.LifeCycleInterface {

    /** Lock screen types, passed as the "type" extra. */
    public static final int ENABLE_PINLOCK = 0;
    public static final int DISABLE_PINLOCK = 1;
    public static final int CHANGE_PIN = 2;
    public static final int CONFIRM_PIN = 3;
    public static final int UNLOCK_PIN = 4;

    public static final String EXTRA_TYPE = "type";

    private final Context context;
    private final Class<? extends AppLockActivity> lockActivityClass;

    private int logoId = -1;
    /** 离开应用多久后需要解锁(毫秒) */
    private long timeout = 10000L;
    /** 解锁后多久内不再要求解锁(毫秒) */
    private long graceTime = 0L;
    /** false while the app opens the lock screen itself (settings), so no unlock is asked */
    private boolean lockActive = true;
    /** the lock screen was opened from the settings and may be left with back */
    private boolean backable = false;
    /** the unlock screen was left without a correct PIN: ask again at the next screen */
    private boolean unlockPending = false;

    private long lastActive = 0L;
    private boolean lockShowing = false;

    public AppLock(Context context, Class<? extends AppLockActivity> lockActivityClass) {
        this.context = context.getApplicationContext();
        this.lockActivityClass = lockActivityClass;
    }

    LockStore store() {
        return new LockStore(context, LockUserManager.getInstance().getUserId());
    }

    public Class<? extends AppLockActivity> getLockActivityClass() {
        return lockActivityClass;
    }

    public void enable() {
        store().setEnabled(true);
    }

    public void disable() {
        store().setEnabled(false);
    }

    public boolean isEnabled() {
        return store().isEnabled();
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    public int getLogoId() {
        return logoId;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    /** Turns the automatic unlock check on or off. */
    public void setLockActive(boolean active) {
        this.lockActive = active;
    }

    /** Marks the lock screen as opened from the settings (it may then be left with back). */
    public void setBackable(boolean fromSetting) {
        this.backable = fromSetting;
    }

    /** Sets how long after a correct PIN no new unlock is asked. */
    public void setGraceTime(long graceTime) {
        this.graceTime = graceTime;
    }

    /** Whether the lock screen may be left with back. */
    public boolean isBackable() {
        return backable;
    }

    /** true: the unlock was not done, ask at the next screen. */
    public void setPinChallengeCancelled(boolean pending) {
        this.unlockPending = pending;
    }

    // ---- PIN ----

    public boolean isPasscodeSet() {
        return store().hasPin();
    }

    /** Stores the PIN (hashed); null removes it. */
    public void setPasscode(String pin) {
        store().setPin(pin);
    }

    public boolean checkPasscode(String pin) {
        return store().checkPin(pin);
    }

    /** Wrong PINs in a row since the last correct one. */
    public int getFailureCount() {
        return store().getFailureCount();
    }

    int addFailure() {
        LockStore s = store();
        int count = s.getFailureCount() + 1;
        s.setFailureCount(count);
        return count;
    }

    void onUnlocked() {
        long now = System.currentTimeMillis();
        LockStore s = store();
        s.setFailureCount(0);
        s.setLastUnlock(now);
        lastActive = now;
        unlockPending = false;
        lockShowing = false;
    }

    void onLockScreenClosed(boolean unlocked) {
        if (lockShowing && !unlocked) {
            unlockPending = true;
        }
        lockShowing = false;
    }

    boolean shouldLock() {
        if (!lockActive || lockShowing || !isEnabled() || !isPasscodeSet()) {
            return false;
        }
        if (unlockPending) {
            return true;
        }
        long now = System.currentTimeMillis();
        if (graceTime > 0 && now - store().getLastUnlock() < graceTime) {
            return false;
        }
        return lastActive == 0L || now - lastActive > timeout;
    }

    // ---- lifecycle of the app's screens ----

    /** A screen was resumed. */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null || activity instanceof AppLockActivity) {
            return;
        }
        if (shouldLock()) {
            lockShowing = true;
            Intent intent = new Intent(activity, lockActivityClass);
            intent.putExtra(EXTRA_TYPE, UNLOCK_PIN);
            activity.startActivity(intent);
        } else if (!lockShowing) {
            lastActive = System.currentTimeMillis();
        }
    }

    /** A screen was paused. */
    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == null || activity instanceof AppLockActivity || lockShowing) {
            return;
        }
        lastActive = System.currentTimeMillis();
    }

    /** A screen was stopped. */
    @Override
    public void onActivityStopped(Activity activity) {
        onActivityPaused(activity);
    }
}
