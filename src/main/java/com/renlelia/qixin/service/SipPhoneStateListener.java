/*
 * Logs cellular call state and drives SIP registration from mobile data connection changes. It
 * reacts only once a SIP account is added and the current network type is not Wi-Fi.
 * manager.mLastMObileNetworkSupoortVoIP records whether mobile data was last usable, so
 * registration is switched only when that flag changes. Network-changed listeners are fired on
 * every handled event.
 */
package com.renlelia.qixin.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.qixin.utils.PhoneUtils;

/**
 * 监听TelephonyManager(即GSM电话) 手机网络状态
 */
class SipPhoneStateListener extends PhoneStateListener {
    SipPhoneStateListener(final SipPhoneManager manager) {
        this.manager = manager;
    }

    final SipPhoneManager manager;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        JeLog.d(SipPhoneManager.TAG, "onCallStateChanged   state:" + state + " incomingNumber:" + incomingNumber);
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        JeLog.d(SipPhoneManager.TAG, "onDataConnectionStateChanged   state:" + state + " networkType:" + networkType);
        // Without an added SIP account, nothing changes and no listeners are fired.
        if (!manager.mIsSipAccountAdded) {
            JeLog.d(SipPhoneManager.TAG, "sip Account has NOT added. do Nothing");
        } else if (NetworkUtils.getMobileNetworkType(manager.mService).equals("WIFI")) {
            JeLog.d(SipPhoneManager.TAG, "isWifiConnected. do Nothing");
            // Clearing the flag on Wi-Fi means a later mobile DATA_CONNECTED with a network counts
            // as a transition and registers again.
            manager.mLastMObileNetworkSupoortVoIP = false;
        } else {

            // States other than DATA_CONNECTED leave the flag and registration untouched but still
            // notify listeners.
            if (state == TelephonyManager.DATA_CONNECTED) {
                if (PhoneUtils.isNetworkConnected(manager.mService)) {
                    // Registration is turned on only on a false-to-true transition, so repeated
                    // DATA_CONNECTED events do not register again.
                    if (!manager.mLastMObileNetworkSupoortVoIP) {
                        manager.mNativeSipPhone.setRegistration(true);
                    }
                    manager.mLastMObileNetworkSupoortVoIP = true;
                } else {
                    // only unregister when no call is in progress
                    if (manager.mCurrentCall == null) {
                        // Unregistering happens only on a true-to-false transition. If a call is
                        // active, the flag still becomes false, so a later drop does not
                        // unregister.
                        if (manager.mLastMObileNetworkSupoortVoIP) {
                            manager.mNativeSipPhone.setRegistration(false);
                        }
                    }
                    manager.mLastMObileNetworkSupoortVoIP = false;
                }
            }
            manager.fireNetworkChangedListeners();
        }
    }

}
