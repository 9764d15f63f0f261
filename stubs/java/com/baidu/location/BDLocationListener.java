// Stand-in for Baidu location SDK's listener interface com.baidu.location.BDLocationListener.
package com.baidu.location;

public interface BDLocationListener {

    /** Called on the main thread with each location result. */
    void onReceiveLocation(BDLocation location);
}
