/*
 * Creates a chat room from the currently picked contacts on a background thread, with a progress
 * dialog covering the activity meanwhile. onPreExecute shows the dialog. doInBackground gathers
 * the jid of each picked contact and asks the activity's chat room manager to create a room named
 * from a formatted string containing the admin name. onRoomCreated dismisses the dialog and, on
 * failure, shows a toast and closes the activity. All state is read from and written to fields of
 * the PickMemberActivity passed in.
 */
package com.renlelia.qixin.ui.pickmember;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

class CreateChatRoomTask extends AsyncTask<Void, Void, Boolean> {

    final PickMemberActivity activity;

    CreateChatRoomTask(PickMemberActivity activity){
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog = CommonDialogs.showProgressDialog(activity, activity.getResources().getString(R.string.tip), activity.getResources().getString(R.string.creating_room));
        activity.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key keeps the dialog from being cancelled while the room is
                // being created; every other key is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                else
                    return false;
            }
        });
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean retValue = false;
        // activity.searchTask must be set before this task runs. If that task was cancelled,
        // nothing is created and false is returned, which leads to the failure toast and finish.
        if (!activity.searchTask.isCancelled()) {
            try {
                List<String> members = new ArrayList<String>();
                for (PickContact pickContact : activity.contactManager.getPickList().getPickedList()) {
                    members.add(pickContact.getJid());
                }
                String sb = String.format(activity.getResources().getString(R.string.room_who_create), activity.adminName);
                retValue = activity.chatRoomManager.createChatRoom(sb, members);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return retValue;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onRoomCreated(result);
    }

    protected void onRoomCreated(Boolean result) {
        super.onPostExecute(result);

        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // On success only the dialog is dismissed; the activity stays open.
        if (!result) {
            CustomToast.makeCustomTextRes(activity, R.string.create_room_fail, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
