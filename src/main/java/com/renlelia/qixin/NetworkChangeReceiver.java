package com.renlelia.qixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.renlelia.qixin.service.JeLog;

import org.jivesoftware.smack.ReconnectionManager;

/**
 * On each connectivity broadcast, refreshes its cached Wi-Fi and mobile state, works out whether
 * the access point or the mobile network type changed since the previous broadcast, and passes the
 * four flags to every listener in coreService.serviceStateListeners. It then drives CoreService's
 * XMPP connection. With neither link connected it reports a connection error through TaskExecutor.
 * Otherwise it asks Smack's ReconnectionManager to reconnect at once, or logs in again directly
 * when no manager exists. The fields persist between broadcasts, so each change flag compares
 * against the previous broadcast.
 */
class NetworkChangeReceiver extends BroadcastReceiver {

    final CoreService coreService;

    boolean isWifiConnected = false;
    boolean isWifiAPChanged = false;
    boolean isMobileConnected = false;
    boolean isMobileTypeChanged = false;

    String wifiIp = null;
    State wifiState = State.UNKNOWN;
    String ssid = null;
    String bssid = null;
    /**
     * -1 means no broadcast has been seen yet, so the first broadcast never counts as a type
     * change; 0 is stored when there is no mobile network info.
     */
    int mobileType = -1;
    State mobileState = State.UNKNOWN;

    public NetworkChangeReceiver(CoreService service) {
        super();
        coreService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            JeLog.d(CoreService.TAG, "Network Connectivity changed!");
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);             
            // This branch runs whenever Wi-Fi network info exists, even when Wi-Fi is not
            // connected, so the SSID is refreshed from WifiManager whatever the state.
            if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) { 
                WifiManager wifiManager = (WifiManager) coreService.getSystemService(Context.WIFI_SERVICE); 
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String tempssid = wifiInfo.getSSID() == null ? "<unkonwn ssid>" : wifiInfo.getSSID();
                // A null cached SSID, as on the first broadcast, never counts as a change. For
                // example, "A" then "B" sets isWifiAPChanged, while "A" then "A" clears it.
                if(ssid == null || ssid.equals(tempssid)) {
                	isWifiAPChanged = false;
                } else {
                	isWifiAPChanged = true;
                }
                ssid = tempssid;
                bssid = wifiInfo.getBSSID();
                wifiIp = CoreService.ipToString(wifiInfo.getIpAddress());
                wifiState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                isWifiConnected = (State.CONNECTED == wifiState);
            }else{
            	// Losing Wi-Fi info counts as an access point change only if a non-empty SSID was
            	// cached; the cache is then reset to empty strings.
            	if(ssid == null || ssid.equals(""))
            		isWifiAPChanged = false;
            	else
            		isWifiAPChanged = true;
            	ssid = "";
                bssid = "";
                wifiIp = "";
                wifiState = State.UNKNOWN;
                isWifiConnected = false;
            }
            JeLog.d(CoreService.TAG, "isWifiAPChanged:" + isWifiAPChanged);
            JeLog.d(CoreService.TAG, "isWifiConnected:" + isWifiConnected);
            JeLog.d(CoreService.TAG, "SSID:" + ssid + " BSSID:" + bssid + " wifiIP:" + wifiIp + " wifiState:" + wifiState);
             
            if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
                if(mobileType != -1 && mobileType != telManager.getNetworkType()){
                	isMobileTypeChanged = true;
                }else{
                	isMobileTypeChanged = false;
                }
                mobileType = telManager.getNetworkType();
                mobileState = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                isMobileConnected = (State.CONNECTED == mobileState);
            }else{
            	// For example, a cached type of 13 followed by a broadcast with no mobile info
            	// sets isMobileTypeChanged and stores 0; a cached -1 or 0 does not set it.
            	if(mobileType != -1 && mobileType != 0){
                	isMobileTypeChanged = true;
                }else{
                	isMobileTypeChanged = false;
                }
            	mobileType = 0;
            	mobileState = State.UNKNOWN;
            	isMobileConnected = false;
            }
            JeLog.d(CoreService.TAG, "isMobileTypeChanged:" + isMobileTypeChanged);
            JeLog.d(CoreService.TAG, "isMobileConnected:" + isMobileConnected);
            JeLog.d(CoreService.TAG, "mobileType:" + mobileType + " mobileState:" + mobileState);

            for (NetworkStateListener listener : coreService.serviceStateListeners){
                listener.onNetworkStateChanged(isWifiConnected, isMobileConnected, isWifiAPChanged, isMobileTypeChanged);
            }
            if (!isWifiConnected && !isMobileConnected) {
                // onReceive runs on the main thread, so the error notification is handed to
                // TaskExecutor instead of running here.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        coreService.xmppConnectionAdapter.notifyConnectionError("wifi and mobile interface are both broken!");
                    }
                });
            } else {
                // With at least one link up, a missing ReconnectionManager falls back to a direct
                // offline login; otherwise the existing manager is told to reconnect immediately.
                if (ReconnectionManager.getInstance(coreService) == null) {
                    JeLog.d(CoreService.TAG, "ReconnectionManager getInstance offlineLoginImmediately");
                    coreService.xmppConnectionAdapter.offlineLoginImmediately();
                } else {
                    JeLog.d(CoreService.TAG, "ReconnectionManager getInstance reconnectImmediately");
                    ReconnectionManager.getInstance(coreService).reconnectImmediately();
                }
            }
            
        }
    }
}
