/*
 * Schedules and handles the periodic SIP re-registration alarm. doSchedule bumps entryId, cancels
 * the previous alarm and sets a wakeup alarm at an absolute elapsed-realtime deadline. The alarm's
 * broadcast carries the entry id. onReceive acts only on the REG_TIMER action whose entry matches
 * the latest id. It re-registers only with a connected network and an added account. onReceive
 * does not call doSchedule, so a further alarm needs another doSchedule call.
 */
package com.renlelia.qixin.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.renlelia.qixin.utils.PhoneUtils;

/**
 * Broadcast receiver to handle expiration entryId
 */
class TimerReceiver extends BroadcastReceiver {
    TimerReceiver(final SipPhoneManager manager) {
        this.manager = manager;
    }

    private final SipPhoneManager manager;
    private static final String EXTRA_TIMER_ENTRY =
            "com.renlelia.qixin.entry";
    private static final String EXTRA_TIMER_EXPIRATION =
            "com.renlelia.qixin.expires";
    /**
     * Incremented before each schedule, so the first alarm carries 1. A missing extra (-1) or an
     * alarm from a replaced schedule never matches.
     */
    private int entryId = 0;
    /**
     * Timer PendingIntent.
     */
    PendingIntent pendingIntent = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.renlelia.qixin.REG_TIMER".equalsIgnoreCase(intent.getAction())) {
            //received every re-reg interval to do the Re-Registration even if it's already connected
            JeLog.d(SipPhoneManager.TAG, "receive Timer (for sip re-reg)");
            int intentEntry = intent.getIntExtra(EXTRA_TIMER_ENTRY, -1);
            if (intentEntry != entryId) { // check if the timer belongs to the current entryId (maybe we replaced the timer while waiting)
                JeLog.d(SipPhoneManager.TAG, "Timer id != entryID set before. do Nothing. set:" + entryId + " get:" + intentEntry);
                return;
            }

            // Re-registration and the error-count reset both require a connected network and an
            // added SIP account. Otherwise the alarm is consumed with no effect.
            if (PhoneUtils.isNetworkConnected(manager.mService) && manager.mIsSipAccountAdded) {
                manager.mNativeSipPhone.setRegistration(true);

                manager.mConsecutiveErrors = 0;
            }
        }
    }


    private PendingIntent getPendingIntentForTimer(int entryId, Long expirationSeconds) {
        Intent intent = new Intent("com.renlelia.qixin.REG_TIMER");
        // The data URI makes each entry's intent distinct. FLAG_CANCEL_CURRENT replaces an
        // existing PendingIntent only when the intents match.
        intent.setData(Uri.parse("timer://" + Integer.toString(entryId)));//匹配timer
        intent.putExtra(EXTRA_TIMER_ENTRY, entryId);
        // doSchedule passes the absolute deadline in milliseconds here, and it is stored as a Long
        // extra.
        if (expirationSeconds != null) {
            intent.putExtra(EXTRA_TIMER_EXPIRATION, expirationSeconds);
        }

        return PendingIntent.getBroadcast(manager.mService, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void doSchedule() {
        entryId++;
        long tt;
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            // Example: with elapsedRealtime at 10,000 ms, this branch yields 310,000 ms and the
            // other branch 10,000 + 472,000 = 482,000 ms.
            tt = DateUtils.SECOND_IN_MILLIS * 300; //300 秒 = 300,000 毫秒
            tt = SystemClock.elapsedRealtime() + tt;
        } else {
            tt = DateUtils.SECOND_IN_MILLIS * 472; //472 秒 = 472000 毫秒
            tt = SystemClock.elapsedRealtime() + tt;
        }
        // The previous alarm has a different data URI, so it is cancelled explicitly and does not
        // fire alongside the new one.
        if (pendingIntent != null) {
            manager.alarmManager.cancel(pendingIntent);
        }
        pendingIntent = getPendingIntentForTimer(entryId, tt);
        manager.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, tt, pendingIntent);

        JeLog.d(SipPhoneManager.TAG, "schedule: entryId " + entryId + " timer " + tt);

    }
}
