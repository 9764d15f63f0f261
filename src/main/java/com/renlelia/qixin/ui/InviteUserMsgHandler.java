/*
 * Shows a notice when the account has been invited by an agent. The callback can arrive on any
 * thread, so the dialog is built through a Handler on the main looper. The dialog is set not
 * cancelable, and its done callback finishes MainActivity.
 */
package com.renlelia.qixin.ui;

import android.os.Handler;
import android.os.Looper;

import com.renlelia.qixin.ui.dialog.DoneCallback;
import com.renlelia.qixin.ui.dialog.DoneDialog2;
import com.renlelia.qixin.ui.listener.MsgInviteUserListener;
import com.renlelia.xyjt.R;

/*
账号被邀请消息处理
 */
class InviteUserMsgHandler extends MsgInviteUserListener {
    final MainActivity activity;

    InviteUserMsgHandler(MainActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onInviteUserMsg(final String agentJid,
                                final String agentName, final String spName) {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                DoneDialog2 dialog = new DoneDialog2(activity);
                dialog.setTitle(activity.getResources().getString(R.string.tip));

                // The format receives spName first and agentName second, so the string resource's
                // placeholders must follow that order.
                dialog.setTip(String.format(
                        activity.getResources().getString(R.string.dialog_acc_add_tips), spName, agentName));
                dialog.setCancelable(false);
                dialog.setDoneListener(new DoneCallback() {

                    @Override
                    public void onDone() {
                        activity.finish();
                    }
                });
                dialog.show();
            }
        });
    }
}
