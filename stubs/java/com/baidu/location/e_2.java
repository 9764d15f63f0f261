// Stand-in for Baidu location SDK's listener interface (BDLocationListener, obfuscated e_2).
package com.baidu.location;

public interface e_2 {

    /** Called on the main thread with each location result. */
    void a(BDLocation location);
}
