package com.renlelia.qixin.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.listener.ConferenceListener;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.Iterator;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Receives conference callbacks for a ConfOperationActivity and reads and writes the activity's
 * fields directly. UI work is handed to the activity's handler as numbered messages.
 */
class ConfEventListener extends ConferenceListener {
    final ConfOperationActivity activity;

    ConfEventListener(ConfOperationActivity confoperationactivity) {
        super();
        activity = confoperationactivity;
    }

    /**
     * Posts message 202 only when the value is 1 and the activity still counts itself in the
     * conference. Any other value is only logged.
     */
    public void onConferenceConnectNotify(int i) {
        JeLog.d(ConfOperationActivity.TAG, (new StringBuilder()).append("[Conference Log] ConferenceConnectNotify").append(i).toString());
        if (i == 1 && activity.isInConference) {
            Message message = activity.handler.obtainMessage();
            message.what = 202;
            activity.handler.sendMessage(message);
        }
    }

    /**
     * Applies one member-status notification to the activity's member list, then posts message 200
     * carrying memberFlag. Only view modes 4 and 6 are handled; every other mode returns right
     * after logging.
     */
    public void onConfMemberStatusNty(ConfMemberInfo confmemberinfo, String from, String confSerial, String memberFlag) throws RemoteException {
        JeLog.d(ConfOperationActivity.TAG, (new StringBuilder()).append("[Conference Log] confSerial:").append(confSerial).append(" onLine:").append(memberFlag).append(" account:").append(confmemberinfo.getSip()).append(" phone:").append(confmemberinfo.getPhone().getPhoneNum()).append(" memberId:").append(confmemberinfo.getMemberId()).append(" role:").append(confmemberinfo.getRole()).append(" status:").
                append(confmemberinfo.getStatus()).append(" isInConference:").append(activity.isInConference).append(" ").append(confmemberinfo.getVersion()).append(" errorCode ").
                append(confmemberinfo.getErrorCode()).append("     viewmode: ").append(activity.viewMode).toString());
        if (activity.viewMode != 4 && activity.viewMode != 6)
            return;
        // This check and the next compare against the bare form of the local XMPP user, so a
        // resource suffix on the login does not stop the match.
        if (confmemberinfo.getJid().equals(StringUtils.parseBareAddress(activity.coreService.getXmppConnection().getXmppUser())) && confmemberinfo.getStatus() == 1 && (confmemberinfo.getErrorCode() == 4 || confmemberinfo.getErrorCode() == 0)) {
            activity.isInConference = false;
            ConfOperationActivity confoperationactivity = activity;
            String exitTip;
            // No exit tip is passed when the local user is the chairman.
            if (confmemberinfo.getJid().equals(activity.chairMan))
                exitTip = "";
            else
                exitTip = activity.getResources().getString(R.string.conf_exit);
            confoperationactivity.onEndConfSuccess(exitTip);
        }
        // Error code 1 for the local user has three effects. The member is hung up through the
        // conference manager, the SIP call is hung up on the main thread, and a rejoin is flagged.
        if (confmemberinfo.getJid().equals(StringUtils.parseBareAddress(activity.coreService.getXmppConnection().getXmppUser())) && confmemberinfo.getErrorCode() == 1) {
            activity.conferenceManager.confMemberHangUp(confmemberinfo.getMemberId());
            (new Handler(Looper.getMainLooper())).post(new HangupRunnable(this));
            activity.sipPhoneManager.setReJionConf(true);
            activity.isInConference = false;
        }
        // memberCid follows the member whose SIP account equals the chairman's work pager. The
        // null check keeps members without a SIP account from matching.
        if (confmemberinfo.getSip() != null && confmemberinfo.getSip().equals(VcardHelper.getInstance(activity).getWorkPager(activity.chairMan)))
            activity.memberCid = confmemberinfo.getMemberId();
        // Stops only when out of the conference and neither the current nor the rejoin serial is
        // set. A pending rejoin serial keeps updates flowing.
        if (!activity.isInConference && TextUtils.isEmpty(activity.conferenceManager.getConfSN()) && TextUtils.isEmpty(activity.conferenceManager.getReJoinConfSN())) {
            JeLog.d(ConfOperationActivity.TAG, "will return ");
            return;
        }
        // Notifications for any other serial are dropped.
        boolean isCurrentConf = activity.conferenceManager.getConfSN().equals(confSerial) || activity.conferenceManager.getReJoinConfSN().equals(confSerial);
        if (!isCurrentConf)
            return;

        // update the listed member this notification refers to, if there is one
        boolean found = false;
        Iterator iterator = activity.memberList.iterator();
        while (iterator.hasNext()) {
            ConfMemberInfo confmemberinfo2 = (ConfMemberInfo) iterator.next();
            // The add and delete button entries share memberList with real members and are never
            // matched.
            if (confmemberinfo2.getJid().equals("add_btn") || confmemberinfo2.getJid().equals("del_btn"))
                continue;
            StringBuilder stringbuilder1 = (new StringBuilder()).append("step 0 members sipAccount ").append(confmemberinfo.getSip()).append(" phoneNum ").append(confmemberinfo.getPhone().getPhoneNum()).append("status is ").append(confmemberinfo.getStatus()).append(" sip ").append(confmemberinfo2.getSip()).append(" info getPhoneNum ");
            String phoneNum = confmemberinfo2.getPhone().getPhoneNum();
            Log.d(ConfOperationActivity.TAG, stringbuilder1.append(phoneNum).toString());
            int id = confmemberinfo2.getMemberId();
            // A listed member matches by memberId, or by phone number while its id is still -1. &&
            // binds tighter than ||, so the phone test applies only to id -1.
            if (id == -1 && confmemberinfo2.getPhone().getPhoneNum().equals(confmemberinfo.getPhone().getPhoneNum()) || confmemberinfo2.getMemberId() == confmemberinfo.getMemberId()) {
                Log.d(ConfOperationActivity.TAG, (new StringBuilder()).append("step 1 members sipAccount ").append(confmemberinfo.getSip()).append(" phoneNum ").append(confmemberinfo.getPhone().getPhoneNum()).append("status is ").append(confmemberinfo.getStatus()).append(" info getPhoneNum ").append(confmemberinfo2.getPhone().getPhoneNum()).append(" ").
                        append(confmemberinfo2.getMemberId()).toString());
                if (!TextUtils.isEmpty(confmemberinfo.getJid()))
                    confmemberinfo2.setJid(confmemberinfo.getJid());
                JeLog.d(ConfOperationActivity.TAG, (new StringBuilder()).append("memberInfo.getVersion ").append(confmemberinfo.getVersion()).append(" ").append(activity.conferenceManager.getVersion()).toString());
                // A notification with a lower version leaves the stored conference version
                // unchanged.
                if (confmemberinfo.getVersion() >= activity.conferenceManager.getVersion()) {
                    activity.conferenceManager.setVersion(confmemberinfo.getVersion());
                    confmemberinfo2.getPhone().setStatus(confmemberinfo.getStatus());
                }

                confmemberinfo2.getPhone().setRole(confmemberinfo.getRole());
                confmemberinfo2.getPhone().setMemberId(confmemberinfo.getMemberId());
                confmemberinfo2.getPhone().setPhoneNum(confmemberinfo.getPhone().getPhoneNum());
                confmemberinfo2.setErrorCode(confmemberinfo.getErrorCode());
                confmemberinfo2.setSip(confmemberinfo.getSip());
                confmemberinfo2.setMobile(confmemberinfo.getMobile());
                confmemberinfo2.setMemberId(confmemberinfo.getMemberId());
                confmemberinfo2.setRole(confmemberinfo.getRole());
                // The name from the notification is preferred; otherwise the nickname is looked up
                // by phone number.
                if (!TextUtils.isEmpty(confmemberinfo.getName()))
                    confmemberinfo2.setName(confmemberinfo.getName());
                else
                    confmemberinfo2.setName(VcardHelper.getInstance(activity).getNickNameByNumber(confmemberinfo.getPhone().getPhoneNum(), activity));
                // Status 5 removes the matched member. The break right after keeps the iterator
                // from being used on the changed list, which would throw
                // ConcurrentModificationException.
                if (confmemberinfo.getStatus() == 5)
                    activity.memberList.remove(confmemberinfo2);
                found = true;
                break;
            }
        }

        // An unmatched member is appended unless its status is 5. Its jid falls back from the
        // notification, to a lookup by phone number, to "OutPhone_" plus the stored outline phone
        // id.
        if (!found && confmemberinfo.getStatus() != 5) {
            String jid = confmemberinfo.getJid();
            if (TextUtils.isEmpty(jid))
                jid = VcardHelper.getInstance(activity).getJidByNumber(activity, confmemberinfo.getPhone().getPhoneNum());
            if (TextUtils.isEmpty(jid))
                jid = (new StringBuilder()).append("OutPhone_").append(PreferenceStore.getOutlinePhoneId(activity)).toString();
            String name = confmemberinfo.getName();
            if (TextUtils.isEmpty(name))
                name = VcardHelper.getInstance(activity).getNickNameByNumber(confmemberinfo.getPhone().getPhoneNum(), activity);
            confmemberinfo.setJid(jid);
            confmemberinfo.setName(name);
            confmemberinfo.getPhone().setStatus(confmemberinfo.getStatus());
            confmemberinfo.getPhone().setRole(confmemberinfo.getRole());
            confmemberinfo.getPhone().setMemberId(confmemberinfo.getMemberId());
            // The raw role was copied to the phone first. The member's own role is then remapped:
            // 2 becomes 1, anything else 0.
            int role;
            if (confmemberinfo.getRole() == 2)
                role = 1;
            else
                role = 0;
            confmemberinfo.setRole(role);
            activity.memberList.add(confmemberinfo);
        }

        // Reordering happens before the message is sent, so the redraw sees the final order.
        activity.reorderMembers();
        Message message = activity.handler.obtainMessage();
        message.what = 200;
        message.obj = memberFlag;
        activity.handler.sendMessage(message);
    }

    /**
     * In view mode 4, state 0 for the current or rejoin serial fires the saved listener and stops.
     * Outside mode 4, state 0 for the current serial is ignored while still in the conference.
     */
    public void onConferenceStatusNotify(String confSerial, String confId, int i) throws RemoteException {
        JeLog.d(ConfOperationActivity.TAG, (new StringBuilder()).append("[Conference Log] receive finish message and confSerial is ").append(confSerial).append(" confId is ").append(confId).append(" ").append(activity.isInConference).append(" state ").append(i).append(" mViewMode ").append(activity.viewMode).toString());
        if (activity.viewMode == 4 && (confSerial.equals(activity.conferenceManager.getConfSN()) || confSerial.equals(activity.conferenceManager.getReJoinConfSN())) && i == 0) {
            Conference conference = new Conference();
            conference.setConfSerial(activity.conferenceManager.getConfSN());
            conference.setStatus(3);
            // End time is the numeric start time plus lastUpdateTime seconds in milliseconds. For
            // example, start 1000000 and lastUpdateTime 90 give 1090000.
            conference.setEndTime((new StringBuilder()).
                    append(Long.parseLong(activity.conference.getStartTime()) + (long) activity.lastUpdateTime * 1000L).toString());
            activity.coreService.getConferenceManager().fireConferenceSavedListener();
            return;
        } else if (activity.isInConference && confSerial.equals(activity.conferenceManager.getConfSN()) && i == 0)
            return;
        // For a conference with status 2, state 0 fires the saved listener, and states 3 and 4 set
        // the control state to 1 and 0. State 11 finishes the activity for any loaded conference.
        if (activity.conference != null && activity.conference.getStatus() == 2 && i == 0)
            activity.coreService.getConferenceManager().fireConferenceSavedListener();
        else if (activity.conference != null && activity.conference.getStatus() == 2 && i == 3) {
            activity.controlFragment.setMemberMode(1);
        } else if (activity.conference != null && activity.conference.getStatus() == 2 && i == 4) {
            activity.controlFragment.setMemberMode(0);
        } else if (activity.conference != null && i == 11) {
            activity.finish();
        }
    }
}
