/*
 * Handles conference events for ConferenceFragment. Member-status notifications about the
 * logged-in user's own JID post a hangup task to the main looper. Conference-status notifications
 * reload the fragment's data and then send the fragment's handler a message with what code 101.
 * That message's Boolean obj is true only for status 5 or 10.
 */
package com.renlelia.qixin.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.listener.ConferenceListener;

import org.jivesoftware.smack.util.StringUtils;

class ConferenceFragmentListener extends ConferenceListener {
    final ConferenceFragment fragment;
    ConferenceFragmentListener(ConferenceFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onConfMemberStatusNty(ConfMemberInfo conferenceMember, String confId,
                                      String type, String operator)
            throws RemoteException {

        // 结束指定会议
        if(!TextUtils.isEmpty(((MainActivity) fragment.getActivity()).getConfId())&&!confId.equals(((MainActivity) fragment.getActivity()).getConfId())){
            // When the activity holds a conference id, events for any other conference are
            // ignored; when it holds no id, every conference's events pass this check.
            return;
        }


        // parseBareAddress strips the resource part, so member JIDs are compared against the
        // user's bare JID.
        if (conferenceMember.getJid().equals(StringUtils.parseBareAddress(fragment
                .coreService.getXmppConnection().getXmppUser()))
                && conferenceMember.getStatus() == 1) {
            if (conferenceMember.getErrorCode() == 4
                    || conferenceMember.getErrorCode() == 0) {
                new Handler(Looper.getMainLooper()).post(
                        new ConferenceHangupOnStatusTask(this));
            }
        }
        // The two checks never both fire for one event, because the first needs error code 0 or 4
        // and this one needs error code 1.
        if (conferenceMember.getJid().equals(StringUtils.parseBareAddress(fragment
                .coreService.getXmppConnection().getXmppUser()))
                && conferenceMember.getErrorCode() == 1) {

            new Handler(Looper.getMainLooper()).post(
                    new ConferenceHangupOnErrorTask(this));


        }
    }

    @Override
    public void onConferenceStatusNotify(final String confId, String myJid, int confStatus) {


        JeLog.d(ConferenceFragment.TAG, "onConferenceStatusNotify getConflist!");
        fragment.reloadData();
        // For example, status 10 sends obj true, while status 3 sends obj false.
        switch (confStatus) {
            case 5:
            case 10: {
                Message msg = fragment.handler.obtainMessage();
                msg.what = 101;
                msg.obj = true;
                fragment.handler.sendMessage(msg);
                break;
            }
            default:
                Message msg = fragment.handler.obtainMessage();
                msg.what = 101;
                msg.obj = false;
                fragment.handler.sendMessage(msg);
        }
    }
}
