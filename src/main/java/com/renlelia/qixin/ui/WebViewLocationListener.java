/*
 * Answers a single location request from WebViewActivity. It turns a location fix into a
 * one-element JSON array of longitude, latitude and address and passes that string to the page's
 * JavaScript callback. It then stops and drops the location client so no further fixes are
 * delivered.
 */
package com.renlelia.qixin.ui;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class WebViewLocationListener implements BDLocationListener{

    final WebViewActivity activity;

    public WebViewLocationListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Only GPS and network fixes fill in the address; every other result type is just logged
        // and leaves the address empty, while the coordinates are still sent.
        String address = "";
        String longitude = String.valueOf(bdLocation.getLongitude());
        String latitude = String.valueOf(bdLocation.getLatitude());
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
            Log.d("WebViewActivity", "location.getLocType() == BDLocation.TypeGpsLocation");
            address = bdLocation.getAddrStr(); // 获取地址信息

        } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
            Log.d("WebViewActivity", "location.getLocType() == BDLocation.TypeNetWorkLocation");
            address = bdLocation.getAddrStr();

        } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation){// 离线定位结果
            Log.d("WebViewActivity", "location.getLocType() == BDLocation.TypeOffLineLocation");

        } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
            Log.d("WebViewActivity", "location.getLocType() == BDLocation.TypeServerError");

        } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
            Log.d("WebViewActivity", "location.getLocType() == BDLocation.TypeNetWorkException");

        } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
            Log.d("WebViewActivity", "location.getLocType() == BDLocation.TypeCriteriaException");

        }
        JSONArray jsonArray = new JSONArray();
        // Passing true makes the fastjson object keep insertion order, so the output reads like
        // [{"longitude":"x","latitude":"y","address":""}], with the coordinates as strings.
        JSONObject jsonObject = new JSONObject(true);
        jsonObject.put("longitude", longitude);
        jsonObject.put("latitude", latitude);
        jsonObject.put("address", address);
        jsonArray.add(jsonObject);
        Log.d("WebViewActivity", "getLongitude " + bdLocation.getLongitude() + " getLatitude " + bdLocation.getLatitude() + " address " + address + " LocType " + bdLocation.getLocType());
        Log.d("WebViewActivity", "JSONObject " + jsonArray.toString());
        activity.jsCallback.onCallBack(jsonArray.toString());


        // The null check makes teardown happen once: it removes the activity's listener, stops
        // updates and clears the reference.
        if(null != activity.locationClient) {
            activity.locationClient.unRegisterLocationListener(activity.locationListener);
            activity.locationClient.stop();
            activity.locationClient = null;
        }
    }
}
