/*
 * Handles notice that the account was removed. The force-logout flag is set at once on the calling
 * thread, and then a dialog that is set not cancelable is shown on the main looper. The user's
 * database and preferences are deleted and MainActivity finished only when the dialog's done
 * action fires.
 */
package com.renlelia.qixin.ui;

import android.os.Handler;
import android.os.Looper;

import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.ui.dialog.DoneCallback;
import com.renlelia.qixin.ui.dialog.DoneDialog2;
import com.renlelia.qixin.ui.listener.MsgRemoveUserListener;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

/*
账号被删除消息处理
 */
class RemoveUserMsgHandler extends MsgRemoveUserListener {
    final MainActivity activity;

    RemoveUserMsgHandler(MainActivity activity) {
        super();
        this.activity = activity;

    }

    @Override
    public void onRemoveUserMsg(String agentJid, final String agentName,
                                String spName) {
        // Set before the dialog appears, so the flag is stored even if the done action never
        // fires.
        ConfigUtils.setForceLogout(activity, true);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DoneDialog2 dialog = new DoneDialog2(activity);
                dialog.setTitle(activity.getResources().getString(R.string.tip));
                dialog.setTip(String.format(
                        activity.getResources().getString(R.string.dialog_acc_exception_tips), agentName));
                dialog.setCancelable(false);
                dialog.setDoneListener(new DoneCallback() {

                    @Override
                    public void onDone() {
                        // The database name is read from preferences before clearUserPref runs.
                        UserDataProvider.deleteUserDB(activity,
                                PreferenceStore.getDatabaseName(activity) + ".db");
                        PreferenceStore.clearUserPref(activity);
                        activity.finish();
                    }
                });
                dialog.show();
            }
        });
    }
}
