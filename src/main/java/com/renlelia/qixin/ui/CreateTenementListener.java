/*
 * Turns tenant-creation callbacks for CreateTenementActivity into UI. Each callback posts its work
 * to the activity's handler instead of touching views directly. On success, a two-button dialog
 * offers either leaving or going on to add members. On failure, the activity's tips view shows a
 * network-unavailable message.
 */
package com.renlelia.qixin.ui;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.ui.listener.NewOrgListener;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

/**
 * 创建租管理员用户监听器
 * @file CreateTenementListener.java
 */
class CreateTenementListener extends NewOrgListener {

    final CreateTenementActivity activity;

    CreateTenementListener(CreateTenementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateTenement(final String groupId, final String groupName) {
        Log.d(CreateTenementActivity.TAG, "onCreateTenement");
        // The work is posted to activity.handler, so the dialog and view calls run on that
        // handler's thread whatever thread delivered the callback.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                String title = activity.getResources().getString(R.string.create_team_succ);
                // The message is the create_team_succ_notify format string filled with groupName.
                String content = String.format(activity.getResources().getString(R.string.create_team_succ_notify), groupName);
                String dialog_buttonRight = activity.getResources().getString(R.string.str_buttonback);
                String dialog_buttonLeft = activity.getResources().getString(R.string.sub_add_member);
                // The dialog is kept in activity.progressDialog so that both button listeners can
                // dismiss it before acting.
                activity.progressDialog = CommonDialogs.showCustomDialog(activity, title, content,
                        dialog_buttonRight, dialog_buttonLeft, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                                    activity.progressDialog.dismiss();
                                }
                                // Leaving without adding members just closes this activity.
                                activity.finish();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                                    activity.progressDialog.dismiss();
                                }
                                try {
                                    // Clears the shared pick list, then refills it with every
                                    // member stored locally for the new tenant id, each as
                                    // PickContact(jid, false), so the picker opens with the
                                    // current membership.
                                    activity.coreService.getContactManager().getPickList().clearPickList();
                                    for (String jid : TenementMemberDao.getInstance(activity).getJidsByTid(groupId)) {
                                        activity.coreService.getContactManager().getPickList().addPickedContact(new PickContact(jid, false));
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                                // PickMemberActivity receives pick_member_type 304 and the tenant
                                // id as tid. This activity then finishes, so going back does not
                                // return here.
                                Intent intent = new Intent(activity, PickMemberActivity.class);
                                intent.putExtra("pick_member_type", 304);
                                intent.putExtra("tid", groupId);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                );
                activity.progressDialog.show();
            }
        });
    }

    @Override
    public void onCreateFailure() {
        // Failure only shows the tips view with the network-unavailable text; no dialog is opened.
        activity.handler.post(new Runnable() {
            public void run() {
                activity.tipsView.setVisibility(View.VISIBLE);
                activity.tipsView.setText(activity.getResources().getString(R.string.str_network_unavailable));
            }
        });
    }
}
