package com.renlelia.qixin.ui;

import android.os.RemoteException;
import android.util.Log;

import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.UnreadMessageDao;
import com.renlelia.qixin.providers.ValidateMessageHelper;
import com.renlelia.qixin.service.FriendApply;
import com.renlelia.qixin.threadsupport.core.ResultProvider;

import java.util.ArrayList;
import java.util.List;

class ValidateMessageActivity$3 implements ResultProvider {
    final ValidateMessageActivity activity;

    ValidateMessageActivity$3(ValidateMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object load() {
        return checkApplies();
    }

    /**
     * Order matters here. Participants are read while they are still unread, before markAllRead
     * clears them; reversing the steps would send an empty list.
     */
    public Void checkApplies() {
        List<String> participants = ValidateMessageHelper
                .getInstance(activity)
                .getUnreadParticipants();
        List<FriendApply> list = new ArrayList<FriendApply>();
        for (String participant : participants) {
            Log.d(ValidateMessageActivity.TAG, "checkFriendApply " + participant
                    + " " + activity.loginJid);
            list.add(new FriendApply(participant,
                    activity.loginJid));
        }
        // A remote failure is only logged, and the read markers below are still cleared.
        try {
            activity.coreService.getFriendManager()
                    .checkFriendApply(list);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        ValidateMessageHelper
                .getInstance(activity)
                .markAllRead();

        BaseMessageHelper.getInstance(activity).clearAllUnread();

        // The session's unread count is zeroed only when no unread validation row remains after
        // markAllRead.
        if (ValidateMessageHelper.getInstance(
                activity)
                .getLatestUnread() < 1) {
            UnreadMessageDao.getInstance(
                    activity)
                    .updateUnreadCount(
                            "verfication_message",
                            0);
        }
        SessionStore.getInstance(activity).markAsRead("verfication_message");
        return null;
    }
}
