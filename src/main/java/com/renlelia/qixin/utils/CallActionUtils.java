/*
 * Every dial method and click-listener factory here funnels into startCall with the six arguments,
 * so all call entry points share one guard and one dial path. startCall first asks the core
 * service's SIP phone manager whether a call is active and returns early if so; otherwise it hands
 * the number, jid and name to PhoneUtils.makeCallWithDetails and then empties the optional input
 * field. No state is kept between calls; the listeners capture their arguments when created.
 */
package com.renlelia.qixin.utils;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.renlelia.qixin.service.aidl.ICoreService;

/**
 * Starts an in-app (network) call to a number, for the dial pad, call logs and contact cards.
 */
public class CallActionUtils {
    private static final String TAG = "CallActionUtils";

    /**
     * Does nothing while a call is in progress. Otherwise dials through InCallActivity (or offers
     * a GSM call when offline, see PhoneUtils.makeCallWithDetails) and clears the input, if any.
     */
    public static void startCall(Context context, ICoreService coreService, String number,
                                 String jid, String name, EditText input) {
        try {
            // The check runs only when both the service and its SIP phone manager are non-null; if
            // either is null the guard is skipped and the call goes ahead.
            if (coreService != null && coreService.getSipPhoneManager() != null
                    && coreService.getSipPhoneManager().isCalling()) {
                return;
            }
        } catch (RemoteException e) {
            // A failed remote query is only logged and control falls through to dialing, so a
            // broken service connection does not block calls.
            Log.e(TAG, "isCalling", e);
        }
        PhoneUtils.makeCallWithDetails(context, number, jid, name);
        // The input is cleared only after the dial request has been handed off; the listener path
        // passes null, so nothing is cleared there.
        if (input != null) {
            input.setText("");
        }
    }

    public static void makeCall(Context context, ICoreService coreService, String number,
                                String jid, String name, EditText input) {
        startCall(context, coreService, number, jid, name, input);
    }

    /**
     * Same behaviour as makeCall and startSipCall: the call type is decided inside PhoneUtils, not
     * by which alias is used.
     */
    public static void startQixinCall(Context context, ICoreService coreService, String number,
                                      String jid, String name, EditText input) {
        startCall(context, coreService, number, jid, name, input);
    }

    public static void startSipCall(Context context, ICoreService coreService, String number,
                                    String jid, String name, EditText input) {
        startCall(context, coreService, number, jid, name, input);
    }

    /** A click listener that calls startCall. */
    public static View.OnClickListener startCall(final Context context, final ICoreService coreService,
                                                 final String number, final String jid, final String name) {
        // The listener holds the number, jid and name given now; a later change to them is not
        // seen on click.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null for the input because a list row or card has no text field to reset.
                startCall(context, coreService, number, jid, name, null);
            }
        };
    }

    public static View.OnClickListener createCallClickListener(Context context, ICoreService coreService,
                                                               String number, String jid, String name) {
        return startCall(context, coreService, number, jid, name);
    }

    public static View.OnClickListener createCallListener(Context context, ICoreService coreService,
                                                          String number, String jid, String name) {
        return startCall(context, coreService, number, jid, name);
    }

    public static View.OnClickListener getCallClickListener(Context context, ICoreService coreService,
                                                            String number, String jid, String name) {
        return startCall(context, coreService, number, jid, name);
    }
}
