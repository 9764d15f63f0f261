package com.github.orangegangsters.lollipin.lib.managers;

/**
 * Lock setting listener of the current user: onLockDisabled() is called when the user gives up
 * the PIN (forgotten or too many failures) and the lock is being turned off.
 */
public interface LockSettingListener {
    void onLockDisabled();
}
