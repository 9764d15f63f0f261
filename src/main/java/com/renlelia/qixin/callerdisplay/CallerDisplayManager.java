/*
 * Starts and stops listening for phone-state broadcasts and holds the state that
 * CallerInfoReceiver uses to show a floating caller card: system services, the screen size, the
 * current CallerInfoView and a showing flag. A stored display flag turns the card on or off, and
 * startTelephoneListen must run before any call is seen.
 */
package com.renlelia.qixin.callerdisplay;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.renlelia.qixin.service.aidl.ICallerDisplayManager;

/**
 * 来电以及电话挂断的消息监听
 *
 */
public class CallerDisplayManager extends ICallerDisplayManager.Stub {
    Context context;
    WindowManager windowManager;
    LayoutInflater layoutInflater;
    TelephonyManager telephonyManager;
    CallerInfoView infoView;
    int screenWidth, screenHeight;
    /**
     * CallerInfoReceiver sets this when it builds a card and clears it on removal, so repeated
     * ringing broadcasts don't stack cards.
     */
    boolean viewShowing = false;
    private  CallerInfoReceiver receiver;

    public CallerDisplayManager(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        receiver = new CallerInfoReceiver(this);

        // Measured once at construction and later fed into the card's drag arithmetic.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    public void startTelephoneListen() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.PHONE_STATE");

        context.registerReceiver(receiver, iFilter);
    }

    public void stopTelephoneListen(){
        try {
            // unregisterReceiver throws if the receiver was never registered, so a stop without a
            // start is only logged.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setDisplayFlag(boolean isDisplay) {
        SharedPreferences prefs = context.getSharedPreferences(getClass().getCanonicalName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("display_caller", isDisplay);
        editor.commit();
    }

    public boolean getDisplayFlag() {
        SharedPreferences prefs = context.getSharedPreferences(getClass().getCanonicalName(), Context.MODE_PRIVATE);
        // Defaults to true, so cards show until setDisplayFlag(false) is stored in this class's
        // preferences file.
        return prefs.getBoolean("display_caller", true);
    }

}
