package com.renlelia.qixin.service;

import java.util.TimerTask;

/**
 * Runs one second after focus loss. It holds the call only if mHoldState is still 1, because a
 * focus gain in between resets it to 0.
 */
class HoldCallTask extends TimerTask {
    HoldCallTask(final AudioFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    final AudioFocusChangeListener focusListener;

    @Override
    public void run() {
        if (focusListener.manager.mHoldState == 1) { //if the hold state is still waiting(== 1), hold the call, or it indicates that focus is already regained
            JeLog.d(SipPhoneManager.TAG, "holdCall - holdCall2()");
            focusListener.manager.mNativeSipPhone.holdCallWithReason(focusListener.manager.mCurrentCall.getCid(), 1);
            focusListener.manager.mHoldState = 2; //already hold call, not waiting anymore
        }
    }
}
