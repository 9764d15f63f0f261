/*
 * Runs on the main looper and, for a completion message, calls clear on the Request2 it carries,
 * which delivers the result and recycles the request.
 */
package com.renlelia.qixin.threadsupport.core;

import android.os.Looper;
import android.os.Message;

public class RequestHandler extends TargetHandler<RequestManager2> {

    public static final int MSG_REQUEST_COMPLETE = 1;

    public RequestHandler(RequestManager2 target, Looper looper) {
        super(target, looper);
    }

    @Override
    protected void handleTargetMessage(RequestManager2 target, Message msg) {
        // Messages arriving after the manager has been garbage collected are dropped by
        // TargetHandler.
        switch (msg.what) {
            case MSG_REQUEST_COMPLETE:
                Request2 request = (Request2) msg.obj;
                request.clear();
                break;
            default:
                break;
        }
    }
}
