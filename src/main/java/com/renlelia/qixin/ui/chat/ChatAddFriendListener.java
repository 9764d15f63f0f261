/*
 * Reacts to friend-request events for the contact shown in a ChatActivity by updating that
 * activity's views. A successful request queues a UI change through the activity's messageHelper.
 * That change shows a confirmation and turns the operating button into a disabled waiting state.
 * An accepted request for the current chat's jid refreshes the chat-type views and then subscribes
 * to that contact's status on a background task. All work reads and writes fields of the held
 * activity.
 */
package com.renlelia.qixin.ui.chat;

import android.os.RemoteException;

import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.threadsupport.task.ResourceTarget;
import com.renlelia.qixin.ui.listener.AddFriendListener;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

import java.util.List;

class ChatAddFriendListener extends AddFriendListener {

    final ChatActivity activity;

    ChatAddFriendListener(ChatActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAddFriendSuccess(List<String> jids) {
        activity.messageHelper.post(new Runnable() {
            @Override
            public void run() {
                // The message dialog is shown only while ChatActivity is the top activity and is
                // not finishing, so no dialog is attached to a window that is going away; the
                // button below is updated either way.
                if (ChatHelper.isTopActivity(activity, ChatActivity.class.getName()) && !activity.isFinishing()) {
                    CommonDialogs.showCancelableMessage(activity,
                            activity.getResources().getString(R.string.add_business_success), true);
                }
                activity.operatingTextView.setText(activity.getResources().
                        getString(R.string.wait_for_validate));
                activity.operatingTextView.setTextColor(activity.getResources().
                        getColor(R.color.sub_title_color));
                activity.operatingTextView.setBackgroundResource(
                        R.drawable.btn_namecard_s);
                // Disabling clicks keeps the user from sending a second request while the first
                // still awaits validation.
                activity.operatingTextView.setClickable(false);
            }
        });
    }

    @Override
    public void onReceivedAcceptApplyFriend(String jidTo) {
        // Events for any other jid are ignored, so only the open conversation reacts to an
        // acceptance.
        if (jidTo.equals(activity.jid)) {
            activity.messageHelper.post(new Runnable() {
                @Override
                public void run() {
                    activity.updateViewsForChatType();
                    // The subscribe call is a remote call, so it runs as a ThreadSupport task
                    // rather than inside the posted runnable; a RemoteException is printed and the
                    // task still yields null, which the target receives.
                    ThreadSupport.get(activity).submit("async_add_friend", new ResultProvider() {
                        @Override
                        public Object load() {
                            return subscribe();
                        }

                        public Void subscribe() {
                            try {
                                activity.contactManager.subscribeSingleContactStatus(activity.jid,
                                        11);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }).into(new ResourceTarget<Void>() {
                        @Override
                        public void onResourceReady(Void arg0) {
                            super.onResourceReady(arg0);
                        }
                    });
                }
            });
        }
    }
}
