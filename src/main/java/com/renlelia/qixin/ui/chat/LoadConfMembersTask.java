/*
 * Builds the member lists needed to start a conference from the activity's current chat room, then
 * opens ConfOperationActivity. A progress dialog that ignores Back is shown first. The background
 * step clears and refills both the contact pick list and the conference manager's member list from
 * the room's users and their cached vcards. The post step dismisses the dialog and launches the
 * next screen. The task writes activity.chatRoom and activity.dialog, so it shares that state with
 * the activity that created it.
 */
package com.renlelia.qixin.ui.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

class LoadConfMembersTask extends AsyncTask<Void, Void, Void> {

    final ChatActivity activity;

    LoadConfMembersTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.dialog = CommonDialogs.showProgressDialog(activity,
                activity.getResources().getString(R.string.tip), activity.getResources().
                        getString(R.string.loading_conf_members));
        activity.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // Consuming the Back key keeps the dialog up until loading finishes; every other
                // key falls through to default handling.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadConfMembers(params);
    }

    protected Void loadConfMembers(Void... params) {
        // Each early return below still reaches onPostExecute, so ConfOperationActivity is opened
        // even when no members were loaded.
        if (activity.createConfTask.isCancelled()) {
            return null;
        }

        try {
            activity.chatRoom = activity.chatRoomManager.getChatRoom(activity.jid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (activity.chatRoom == null) {
            return null;
        }

        if (activity.contactManager == null) {
            return null;
        }
        // Both lists are cleared first so entries from an earlier pick or conference are not
        // carried over; a failure here is printed and loading continues.
        try {
            activity.contactManager.getPickList().clearPickList();
            ChatActivity.coreService.getConferenceManager().clearMembersList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            String user;
            String name;
            PhoneNum phoneNumUc;
            PhoneNum phoneNumPager;
            for (String roomer : activity.chatRoom.getUsers()) {
                user = roomer;
                name = VcardHelper.getInstance(activity).getNickName(user);
                // Users with no cached nickname are skipped entirely and are added to neither the
                // pick list nor the member list.
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                phoneNumUc = new PhoneNum(VcardHelper.getInstance(activity).getWorkCell(user),
                        1);
                phoneNumPager = new PhoneNum(VcardHelper.getInstance(activity).getWorkPager(user),
                        0);
                activity.contactManager.getPickList().addPickedContact(
                        new PickContact(user, phoneNumUc, false));
                if ("brandone".equalsIgnoreCase("brandtwo")) {
                    ChatActivity.coreService.getConferenceManager().getMembersList().add(
                            new ConfMemberInfo(name, user,
                                    VcardHelper.getInstance(activity).getWorkPager(user), phoneNumUc));
                } else {
                    // The current user's member entry carries the pager number built above, while
                    // every other member carries the work cell number.
                    if (user.equals(activity.myJid)) {
                        ChatActivity.coreService.getConferenceManager().getMembersList().add(
                                new ConfMemberInfo(name, user,
                                        VcardHelper.getInstance(activity).getWorkPager(user),
                                        phoneNumPager));
                    } else {
                        ChatActivity.coreService.getConferenceManager().getMembersList().add(
                                new ConfMemberInfo(name, user,
                                        VcardHelper.getInstance(activity).getWorkPager(user),
                                        phoneNumUc));
                    }
                }
            }
        } catch (RemoteException e) {
            // A RemoteException anywhere in the loop stops it, leaving the members added so far in
            // both lists.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onLoadFinished(result);
    }

    protected void onLoadFinished(Void result) {
        super.onPostExecute(result);
        // The null and isShowing checks avoid calling dismiss on a dialog that is gone or already
        // hidden.
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }
        Intent intent = new Intent(activity, ConfOperationActivity.class);
        intent.putExtra("view_flag", 3);
        activity.startActivity(intent);
    }
}
