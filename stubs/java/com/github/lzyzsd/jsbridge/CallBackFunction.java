// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.CallBackFunction: the answer to a page call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
