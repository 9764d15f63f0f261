// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeHandler: handles one call from the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /** data: the call's data (JSON text for objects); function: answers the page's callback. */
    void handler(String data, CallBackFunction function);
}
