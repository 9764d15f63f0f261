/*
 * Static helpers that query ConnectivityManager, and TelephonyManager or WifiManager where needed,
 * to report whether a network is up, which kind it is, and how strong its signal is. Each type
 * query checks mobile before Wi-Fi, so when both are connected the mobile subtype is reported.
 * getWifiSignalLevel is the exception: there the Wi-Fi level overwrites the mobile one. Results
 * are plain strings such as "WIFI", "LTE" or "NETWORK_UNAVAILABLE", or an integer level. The three
 * boolean checks return false for a null context, while the string and level queries use the
 * context without a null test.
 */
package com.renlelia.qixin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.JeLog;

public final class NetworkUtils {

    private final static String TAG = NetworkUtils.class.getSimpleName();

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private NetworkUtils() {}

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Looks only at the active network, and gives false when there is none or it is not fully
        // connected.
        boolean result = false;
        if(context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connManager.getActiveNetworkInfo();
            result = netInfo != null && netInfo.isConnected();
        }
        return result;
    }

    /**
     * 网络是否处于连接中
     */
    public static boolean isNetworkConnecting(Context context) {
        boolean connecting = false;
        if(context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connManager.getActiveNetworkInfo();
            // Unlike isNetworkAvailable, this is also true while the active network is still being
            // set up.
            connecting = netInfo != null && netInfo.isConnectedOrConnecting();
        }
        return connecting;
    }

    /**
     * WIFI是否可用
     */
    public static boolean isWifiConnected(Context context) {
        if(context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks at the Wi-Fi network specifically, whichever network is active. A device
            // without Wi-Fi yields null here, and so false.
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                return wifiInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 获取当前的网络类型
     */
    public static String getNetworkTypeName(Context context) {
        // Default result, returned for subtypes not listed in the switch below.
        String ret = "NETWORK_UNKNOWN";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The outer test separates the case with no connection at all (NETWORK_UNAVAILABLE) from
        // the cases that name a network.
        if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
            // Mobile is tested first, so with both mobile and Wi-Fi connected the mobile subtype
            // is reported, never "WIFI".
            if (mobNetInfo != null && mobNetInfo.isConnected()) {
                TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Maps the telephony subtype to its constant name; for example, NETWORK_TYPE_LTE
                // gives "LTE".
                switch (telephonyMgr.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        ret = "1xRTT";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        ret = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        ret = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        ret = "EHRPD";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        ret = "EVDO_0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        ret = "EVDO_A";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        ret = "EVDO_B";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        ret = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        ret = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        ret = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        ret = "HSPAP";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        ret = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        ret = "IDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        ret = "LTE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        ret = "UMTS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        // A connected mobile link whose subtype is unknown is still reported as
                        // usable.
                        ret = "NETWORK_AVAILABLE";
                        break;
                    default:
                        // Any subtype not listed above, such as TD-SCDMA (17), lands here.
                        ret = "NETWORK_UNKNOWN";
                        break;
                }
            } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                // Reached only when Wi-Fi alone is connected.
                ret = "WIFI";
            } else {
                ret = "NETWORK_UNKNOWN";
            }
        } else {
            ret = "NETWORK_UNAVAILABLE";
        }
        return ret;
    }
    
    /**
     * Classifies the network exactly as getNetworkTypeName does. When isLog is true, it first
     * writes to JeLog the connecting, availability, state and detailed-state values of both the
     * mobile and the Wi-Fi info, or notes that either info object is null.
     */
    public static String getNetworkTypeLogged(Context context,boolean isLog) {
    	
        String ret = "NETWORK_UNKNOWN";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The logging reads the same info objects that decide the result, so the log shows exactly
        // what the classification saw.
        if(isLog){
        	if(mobNetInfo!=null){
        		JeLog.d(TAG, "getNetworkType mobNetInfo1 "+mobNetInfo.isConnectedOrConnecting());
        		JeLog.d(TAG,"getNetworkType mobNetInfo2 "+mobNetInfo.isAvailable());
        		JeLog.d(TAG,"getNetworkType mobNetInfo State "+mobNetInfo.getState());
        		JeLog.d(TAG,"getNetworkType mobNetInfo DetailedState "+mobNetInfo.getDetailedState());
        	}else{
        		JeLog.d(TAG, "getNetworkType mobNetInfo is null");
        	}
        	
        	if(wifiNetInfo!=null){
        		JeLog.d(TAG,"getNetworkType wifiNetInfo1 "+wifiNetInfo.isConnectedOrConnecting());
        		JeLog.d(TAG,"getNetworkType wifiNetInfo2 "+wifiNetInfo.isAvailable());
        		JeLog.d(TAG,"getNetworkType wifiNetInfo State "+wifiNetInfo.getState());
        		JeLog.d(TAG,"getNetworkType wifiNetInfo DetailedState "+wifiNetInfo.getDetailedState());
        	}else{
        		JeLog.d(TAG,"getNetworkType wifiNetInfo is null");
        	}
        }
        // From here on, the result follows the same branches as getNetworkTypeName.
        if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
            if (mobNetInfo != null && mobNetInfo.isConnected()) {
                TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (telephonyMgr.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        ret = "1xRTT";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        ret = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        ret = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        ret = "EHRPD";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        ret = "EVDO_0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        ret = "EVDO_A";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        ret = "EVDO_B";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        ret = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        ret = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        ret = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        ret = "HSPAP";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        ret = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        ret = "IDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        ret = "LTE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        ret = "UMTS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        ret = "NETWORK_AVAILABLE";
                        break;
                    default:
                        ret = "NETWORK_UNKNOWN";
                        break;
                }
            } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                ret = "WIFI";
            } else {
                ret = "NETWORK_UNKNOWN";
            }
        } else {
            ret = "NETWORK_UNAVAILABLE";
        }
        return ret;
    }

    /** 获取当前的网络类型（按 2G/3G/4G/WIFI 归类） */
    public static String getMobileNetworkType(Context context) {
        // Groups subtypes into MOBILE_2G, MOBILE_3G or MOBILE_4G instead of naming them. The Wi-Fi
        // and no-connection results match getNetworkTypeName.
        String type = "NETWORK_UNKNOWN";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
            if (mobNetInfo != null && mobNetInfo.isConnected()) {
                TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Only GPRS and EDGE count as 2G and only LTE as 4G. Every other subtype falls to
                // the default and counts as 3G; for example, HSPA or CDMA gives "MOBILE_3G".
                switch (telephonyMgr.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        // As in the other type queries, a connected link with an unknown subtype
                        // reports "NETWORK_AVAILABLE".
                        type = "NETWORK_AVAILABLE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        type = "MOBILE_2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "MOBILE_4G";
                        break;
                    // 17 is the TD-SCDMA subtype, matched as a literal. On one brand and device
                    // pair, checked through Build, it is reported as 2G; on all others it is
                    // reported as 3G.
                    case 17: { // TD-SCDMA
                        // 特定机型在该类型下按 2G 处理
                        if(Build.BRAND.equalsIgnoreCase("Xiaomi") && Build.DEVICE.equalsIgnoreCase("dior")) {
                            type = "MOBILE_2G";
                        } else {
                            type = "MOBILE_3G";
                        }
                        break;
                    }
                    default:
                        type = "MOBILE_3G";
                        break;
                }
            } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                // Reported only when Wi-Fi alone is connected, as in getNetworkTypeName.
                type = "WIFI";
            } else {
                type = "NETWORK_UNKNOWN";
            }
        } else {
            type = "NETWORK_UNAVAILABLE";
        }
        return type;
    }
    
    /**
     * Returns -100 when neither mobile nor Wi-Fi is connected.
     */
    public static int getWifiSignalLevel(Context context){
    	int signalValue=-100;
    	 // Reads the mobile and Wi-Fi info separately rather than the active network, so both
    	 // branches below can run in one call.
    	 ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
             if (mobNetInfo != null && mobNetInfo.isConnected()) {
            	// With mobile connected, the level is whatever JeApplication last stored in
            	// mBeforeSystemSignalLevel. This method does not measure it.
            	signalValue = ((JeApplication)context.getApplicationContext()).mBeforeSystemSignalLevel;
             }
             // Checked after mobile so that, when both are connected, the Wi-Fi level replaces the
             // mobile one.
             if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            	 WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);      
                 WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
                 // calculateSignalLevel with 5 levels yields 0 to 4, higher for a stronger RSSI.
                 // Without a BSSID, the value already set (the mobile level or -100) is kept.
                 if(wifiInfo.getBSSID()!=null)
                	 signalValue = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                 if(wifiInfo.getSSID() != null){
                	 // As a side effect of reading the level, the current SSID is saved through
                	 // ConfigUtils.setWifiSsid.
                	 ConfigUtils.setWifiSsid(context, wifiInfo.getSSID());
                 }
             }
         }

    	return signalValue;
    }
}
