/*
 * Reacts to tenement deletion and exit results for AccountVerifyPasswordActivity, posting every
 * callback onto the activity's handler before it touches views. Success in either case sets
 * RESULT_OK and finishes the activity, so the launching screen can tell the operation went
 * through. A failed deletion first dismisses the pending confirm dialog. For the "not-allowed"
 * error it then shows a tip dialog whose button closes the activity; for any other error it writes
 * a failure message into tipsView and leaves the activity open. A failed exit only writes its
 * message.
 */
package com.renlelia.qixin.ui.account;

import android.app.Activity;
import android.view.View;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.listener.NewOrgListener;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

/*
 * 处理跟租户相关的回调
 */
class AccountVerifyTenementListener extends NewOrgListener {

    AccountVerifyTenementListener(AccountVerifyPasswordActivity mActivity) {
        activity = mActivity;
    }
    
    final AccountVerifyPasswordActivity activity;

    @Override
    public void onDeleteTenement(String tenementId) {
        activity.handler.post(new Runnable() {

            @Override
            public void run() {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });

    }

    @Override
    public void onExitTenement() {
        activity.handler.post(new Runnable() {
            
            @Override
            public void run() {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    @Override
    public void onDeleteTenementFailure(final String err) {
        activity.handler.post(new Runnable() {

            @Override
            public void run() {
                JeLog.d(activity.TAG, err);
                if (activity.confirmDialog != null && activity.confirmDialog.isShowing()) {
                    activity.confirmDialog.dismiss();
                }
                if("not-allowed".equals(err)){
                    activity.tipDialog = CommonDialogs.showTipDialog(activity,
                        activity.getResources().getString(R.string.str_tips_destroy_team_err),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is dismissed before finish so it does not outlive the
                                // activity's window.
                                if (activity.tipDialog != null && activity.tipDialog.isShowing()) {
                                    activity.tipDialog.dismiss();
                                }
                                activity.finish();
                            }
                       });
                }else{
                    activity.tipsView.setText(activity.getResources().getString(R.string.str_tips_destroy_team_failed));
                }
            }
        });
    }

    @Override
    public void onExitTenementFailure(final String err) {
        activity.handler.post(new Runnable() {
            
            @Override
            public void run() {
                JeLog.d(activity.TAG, err);
                activity.tipsView.setText(activity.getResources().getString(R.string.str_tips_exit_team_failed));
            }
        });
    }
}
