/*
 * Turns the outcome of the verification RPC for rebinding into UI work posted on the activity's
 * handler: success starts the rebind, and failure shows a warning message.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.xyjt.R;

class ReBindAuthPhoneCallback implements RequestListener2 {
    final ReBindAuthPhoneActivity activity;

    ReBindAuthPhoneCallback(ReBindAuthPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(String data) {
        activity.handler.post(new VerifySuccessRunnable(this));
    }

    @Override
    public void onRequestFailed(JeJSONRPCException e) {
        int errorCode = e.getCode();
        JeLog.d(ReBindAuthPhoneActivity.TAG, "errorCode: " + errorCode);
        StringBuilder builder = new StringBuilder();
        // Nothing is shown when checkNetwork returns false. Code 612 gives the invalid-code text;
        // 615 and every other code give the generic verification-failed text.
        if(activity.checkNetwork()) {
            switch (errorCode) {
                case 612:
                    builder.append(activity.getResources().getString(R.string.str_invalidverifycode));
                    break;

                case 615:
                    builder.append(activity.getResources().getString(R.string.str_verifyfailed));
                    break;

                default:
                    builder.append(activity.getResources().getString(R.string.str_verifyfailed));
                    break;
            }
            // The builder is passed unread; ShowVerifyErrorRunnable reads its text when it runs.
            activity.handler.post(new ShowVerifyErrorRunnable(this, builder));
        }
    }
}
