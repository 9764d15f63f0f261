/*
 * Receives the forwarding thread's result on the main thread and updates the activity's confirm
 * dialog to match. The activity is held only weakly, so a pending message does not keep a closed
 * activity alive. A message that arrives after the activity is gone is dropped.
 */
package com.renlelia.qixin.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.xyjt.R;

import java.lang.ref.WeakReference;

/**
 * 处理转发的handler.
 * @file ForwardMemberHandler.java
 */

class ForwardMemberHandler extends Handler {

    private WeakReference<ForwardMemberActivity> mWeakMessage;

    public ForwardMemberHandler(ForwardMemberActivity activity) {
        mWeakMessage = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(final Message msg) {
        ForwardMemberActivity activity = mWeakMessage.get();
        if (activity == null) {
            JeLog.i(ForwardMemberActivity.TAG, "Activity is recycle...");
            return;
        }

        switch (msg.what) {
            case 1: {
                // The send code is kept on the activity for use after the user confirms.
                activity.forwardWay = msg.arg1;      //置入全局变量当中
                String filePaths = (String) msg.obj;
                if (activity.forwardWay == 200) {
                    // For code 200, an arg2 of 0 selects the forward_selected text and any other
                    // value selects forward_content. The string in obj fills either template.
                    if (msg.arg2 == 0) {
                        activity.confirmDialog.setContent(String.format(activity.getString(R.string.forward_selected), filePaths));
                    } else {
                        activity.confirmDialog.setContent(String.format(activity.getString(R.string.forward_content), filePaths));
                    }
                } else if (activity.forwardWay == 404) {
                    activity.confirmDialog.setContent(String.format(activity.getString(R.string.forward_tips), filePaths));
                } else if (activity.forwardWay == 500) {
                    // Code 500 shows a failure toast and exits without opening the dialog. Any
                    // unrecognized code falls through and opens the dialog with its previous
                    // content.
                    Toast.makeText(activity, activity.getString(R.string.forward_failed), Toast.LENGTH_SHORT).show();
                    break;
                }

                activity.confirmDialog.show(activity.getSupportFragmentManager(), "ForwardDialog");
                break;
            }
        }
    }
}
