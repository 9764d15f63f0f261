package com.renlelia.qixin.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.providers.ValidateMessageHelper;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

/**
 * Row click handler. Type 0 rows open a profile screen. Any other type opens the invite screen
 * with the row's state passed along.
 */
class ValidateMessageActivity$1 implements AdapterView.OnItemClickListener {
    final ValidateMessageActivity activity;

    ValidateMessageActivity$1(ValidateMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i,
            long l) {
        Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
        // A missing or closed cursor has no row to read, so the click is ignored.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        // Columns are looked up by their PROJECTION names. Renaming one there makes getColumnIndex
        // return -1 for it here.
        final String validateId = cursor.getString(cursor
                .getColumnIndex("validate_id"));
        String participant = cursor.getString(cursor
                .getColumnIndex("participant"));
        int validateState = cursor.getInt(cursor
                .getColumnIndex("validateState"));
        int validateType = cursor.getInt(cursor
                .getColumnIndex("validateType"));
        String operatorJid = cursor.getString(cursor
                .getColumnIndex("operator_jid"));
        if (validateType == 0) {
            try {
                if (validateType == 1
                        && participant.equals(activity.coreService
                        .getXmppConnection().getServiceName())) {
                    return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                // Clicking one's own entry opens the own name card instead of a contact profile.
                if (participant.equals(activity.coreService.getXmppConnection()
                        .getBareXmppUser())) {
                    ChatHelper.startProfileActivity(
                            activity,
                            MyNameCardActivity.class, participant,
                            activity.coreService);
                    return;
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }

            if (participant.contains("@jepublic")
                    || participant.contains("conference")) {
                // 公共账号和会议室不跳转
                return;
            }
            // 跳转到联系人的信息界面
            ChatHelper.startProfileActivity(activity,
                    OfficeVcardActivity.class, participant, activity.coreService);
        } else {
            // State 0 is rewritten to 5 both in storage and in the local copy, so the invite
            // screen receives 5, not 0.
            if (validateState == 0) {
                ValidateMessageHelper.getInstance(
                        activity).setValidateState(
                        participant,
                        5);
                validateState = 5;
            }
            Class<?> newClass;
            // The target screen depends on the version_type string resource, compared
            // case-insensitively.
            if (activity.getResources().getString(R.string.version_type)
                    .equalsIgnoreCase("gzb")) {
                newClass = InviteFriendActivity.class;
            } else {
                newClass = InviteFriendActivityQyy.class;
            }
            Intent intent = new Intent(activity,
                    newClass);
            intent.putExtra("isValidate", true);
            intent.putExtra("participant", participant);
            intent.putExtra("validateState", validateState);
            intent.putExtra("validateType", validateType);
            intent.putExtra("adminJid", operatorJid);
            activity.startActivity(intent);
            // Queued after startActivity so the screen opens without waiting on the remote call.
            TaskExecutor.execute(new ValidateMessageActivity$1$1(this, validateId));
        }
    }

}
