/*
 * Turns conference callbacks into changes on the owning ConfOperationActivity. Connection notices
 * post message 202 to its handler. Member status notices update the activity's member list and
 * post message 200. Conference status notices fire the saved listener, switch member mode or close
 * the screen. Member notices are dropped unless the view mode is 4 or 6, and list changes apply
 * only when the notice's serial matches the current or rejoin serial held by the conference
 * manager. Every handler reads and writes activity fields directly, so it shares isInConference,
 * memberList and the version counter with the activity.
 */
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

class ConfEventListener extends ConferenceListener {
    /**
     * The owning screen; every piece of state this listener reads or changes lives on it.
     */
    final ConfOperationActivity activity;

    ConfEventListener(ConfOperationActivity activity) {
        super();
        this.activity = activity;
    }

    public void onConferenceConnectNotify(int state) {
        JeLog.d(ConfOperationActivity.TAG, (new StringBuilder()).append("[Conference Log] ConferenceConnectNotify").append(state).toString());
        // Only state 1 while still in a conference posts message 202. ConnectionStateListener
        // posts the same message after a reconnect.
        if (state == 1 && activity.isInConference) {
            Message message = activity.handler.obtainMessage();
            message.what = 202;
            activity.handler.sendMessage(message);
        }
    }

    public void onConfMemberStatusNty(ConfMemberInfo memberInfo, String from, String confSerial, String memberFlag) throws RemoteException {
        JeLog.d(ConfOperationActivity.TAG, (new StringBuilder()).append("[Conference Log] confSerial:").append(confSerial).append(" onLine:").append(memberFlag).append(" account:").append(memberInfo.getSip()).append(" phone:").append(memberInfo.getPhone().getPhoneNum()).append(" memberId:").append(memberInfo.getMemberId()).append(" role:").append(memberInfo.getRole()).append(" status:").
                append(memberInfo.getStatus()).append(" isInConference:").append(activity.isInConference).append(" ").append(memberInfo.getVersion()).append(" errorCode ").
                append(memberInfo.getErrorCode()).append("     viewmode: ").append(activity.viewMode).toString());
        // Member updates matter only in view modes 4 and 6; in any other mode the notice is logged
        // and dropped.
        if (activity.viewMode != 4 && activity.viewMode != 6)
            return;
        // The local user's own entry is compared by bare JID, with the resource part stripped.
        // Status 1 with error code 0 or 4 means this device has left. The chairman gets an empty
        // exit tip and anyone else the conf_exit text. The method keeps going afterwards, so the
        // list may still be updated below.
        if (memberInfo.getJid().equals(StringUtils.parseBareAddress(activity.coreService.getXmppConnection().getXmppUser())) && memberInfo.getStatus() == 1 && (memberInfo.getErrorCode() == 4 || memberInfo.getErrorCode() == 0)) {
            activity.isInConference = false;
            String exitTip;
            if (memberInfo.getJid().equals(activity.chairMan))
                exitTip = "";
            else
                exitTip = activity.getResources().getString(R.string.conf_exit);
            activity.onEndConfSuccess(exitTip);
        }
        // Error code 1 for the local user hangs up this member in the conference and then hangs up
        // the local SIP call on the main looper through HangupRunnable. It also marks the phone
        // manager to rejoin.
        if (memberInfo.getJid().equals(StringUtils.parseBareAddress(activity.coreService.getXmppConnection().getXmppUser())) && memberInfo.getErrorCode() == 1) {
            activity.conferenceManager.confMemberHangUp(memberInfo.getMemberId());
            (new Handler(Looper.getMainLooper())).post(new HangupRunnable(this));
            activity.sipPhoneManager.setReJionConf(true);
            activity.isInConference = false;
        }
        // Remembers the chairman's member id when the member's SIP account equals what
        // getWorkPager returns for the chairman.
        if (memberInfo.getSip() != null && memberInfo.getSip().equals(VcardHelper.getInstance(activity).getWorkPager(activity.chairMan)))
            activity.memberCid = memberInfo.getMemberId();
        // With no conference joined and both serials empty there is nothing to match against, so
        // the notice stops here.
        if (!activity.isInConference && TextUtils.isEmpty(activity.conferenceManager.getConfSN()) && TextUtils.isEmpty(activity.conferenceManager.getReJoinConfSN())) {
            JeLog.d(ConfOperationActivity.TAG, "will return ");
            return;
        }
        // The notice applies to this screen when its serial equals either the current serial or
        // the serial being rejoined.
        boolean isCurrentConf = activity.conferenceManager.getConfSN().equals(confSerial) || activity.conferenceManager.getReJoinConfSN().equals(confSerial);
        if (!isCurrentConf)
            return;

        // update the listed member this notification refers to, if there is one
        boolean found = false;
        Iterator iterator = activity.memberList.iterator();
        while (iterator.hasNext()) {
            ConfMemberInfo listedMember = (ConfMemberInfo) iterator.next();
            // The add and delete buttons sit in the same list as real entries; they are skipped so
            // they never match a member.
            if (listedMember.getJid().equals("add_btn") || listedMember.getJid().equals("del_btn"))
                continue;
            Log.d(ConfOperationActivity.TAG, (new StringBuilder()).append("step 0 members sipAccount ").append(memberInfo.getSip()).append(" phoneNum ").append(memberInfo.getPhone().getPhoneNum()).append("status is ").append(memberInfo.getStatus()).append(" sip ").append(listedMember.getSip()).append(" info getPhoneNum ").append(listedMember.getPhone().getPhoneNum()).toString());
            int id = listedMember.getMemberId();
            // && binds tighter than ||. An entry matches when it has no member id yet (-1) and the
            // same phone number, or when its member id equals the notice's. For example, an entry
            // with id 7 matches a notice with id 7 whatever its number.
            if (id == -1 && listedMember.getPhone().getPhoneNum().equals(memberInfo.getPhone().getPhoneNum()) || listedMember.getMemberId() == memberInfo.getMemberId()) {
                Log.d(ConfOperationActivity.TAG, (new StringBuilder()).append("step 1 members sipAccount ").append(memberInfo.getSip()).append(" phoneNum ").append(memberInfo.getPhone().getPhoneNum()).append("status is ").append(memberInfo.getStatus()).append(" info getPhoneNum ").append(listedMember.getPhone().getPhoneNum()).append(" ").
                        append(listedMember.getMemberId()).toString());
                if (!TextUtils.isEmpty(memberInfo.getJid()))
                    listedMember.setJid(memberInfo.getJid());
                JeLog.d(ConfOperationActivity.TAG, (new StringBuilder()).append("memberInfo.getVersion ").append(memberInfo.getVersion()).append(" ").append(activity.conferenceManager.getVersion()).toString());
                // Status is taken only from a notice whose version is at least the stored version,
                // and the stored version is raised to it. An older notice, such as version 3 after
                // 5, cannot roll the status back; the other fields below are copied whatever the
                // version.
                if (memberInfo.getVersion() >= activity.conferenceManager.getVersion()) {
                    activity.conferenceManager.setVersion(memberInfo.getVersion());
                    listedMember.getPhone().setStatus(memberInfo.getStatus());
                }

                listedMember.getPhone().setRole(memberInfo.getRole());
                listedMember.getPhone().setMemberId(memberInfo.getMemberId());
                listedMember.getPhone().setPhoneNum(memberInfo.getPhone().getPhoneNum());
                listedMember.setErrorCode(memberInfo.getErrorCode());
                listedMember.setSip(memberInfo.getSip());
                listedMember.setMobile(memberInfo.getMobile());
                listedMember.setMemberId(memberInfo.getMemberId());
                listedMember.setRole(memberInfo.getRole());
                // A name carried by the notice wins; otherwise it is looked up by phone number in
                // the vcard store.
                if (!TextUtils.isEmpty(memberInfo.getName()))
                    listedMember.setName(memberInfo.getName());
                else
                    listedMember.setName(VcardHelper.getInstance(activity).getNickNameByNumber(memberInfo.getPhone().getPhoneNum(), activity));
                // Status 5 removes the entry. The loop breaks right after, so the iterator is
                // never used once the list has changed.
                if (memberInfo.getStatus() == 5)
                    activity.memberList.remove(listedMember);
                found = true;
                break;
            }
        }

        // An unmatched member is appended unless its status is 5. Its JID falls back to a lookup
        // by phone number, then to OutPhone_ plus the stored outline phone id. Its name falls back
        // to the vcard nickname.
        if (!found && memberInfo.getStatus() != 5) {
            String jid = memberInfo.getJid();
            if (TextUtils.isEmpty(jid))
                jid = VcardHelper.getInstance(activity).getJidByNumber(activity, memberInfo.getPhone().getPhoneNum());
            if (TextUtils.isEmpty(jid))
                jid = (new StringBuilder()).append("OutPhone_").append(PreferenceStore.getOutlinePhoneId(activity)).toString();
            String name = memberInfo.getName();
            if (TextUtils.isEmpty(name))
                name = VcardHelper.getInstance(activity).getNickNameByNumber(memberInfo.getPhone().getPhoneNum(), activity);
            memberInfo.setJid(jid);
            memberInfo.setName(name);
            memberInfo.getPhone().setStatus(memberInfo.getStatus());
            memberInfo.getPhone().setRole(memberInfo.getRole());
            memberInfo.getPhone().setMemberId(memberInfo.getMemberId());
            int role;
            // The role is mapped before adding: 2 becomes 1 and every other value becomes 0. The
            // phone keeps the unmapped role set just above.
            if (memberInfo.getRole() == 2)
                role = 1;
            else
                role = 0;
            memberInfo.setRole(role);
            activity.memberList.add(memberInfo);
        }

        // Runs after every matched or added member, then posts message 200 carrying memberFlag.
        activity.reorderMembers();
        Message message = activity.handler.obtainMessage();
        message.what = 200;
        message.obj = memberFlag;
        activity.handler.sendMessage(message);
    }

    public void onConferenceStatusNotify(String confSerial, String confId, int state) throws RemoteException {
        JeLog.d(ConfOperationActivity.TAG, (new StringBuilder()).append("[Conference Log] receive finish message and confSerial is ").append(confSerial).append(" confId is ").append(confId).append(" ").append(activity.isInConference).append(" state ").append(state).append(" mViewMode ").append(activity.viewMode).toString());
        // In view mode 4, state 0 for the current or rejoin serial fires the conference-saved
        // listener and returns. The Conference built here gets status 3 and an end time of the
        // start time plus lastUpdateTime seconds in milliseconds; for example, start 1000 and
        // lastUpdateTime 5 give 6000.
        if (activity.viewMode == 4 && (confSerial.equals(activity.conferenceManager.getConfSN()) || confSerial.equals(activity.conferenceManager.getReJoinConfSN())) && state == 0) {
            Conference conference = new Conference();
            conference.setConfSerial(activity.conferenceManager.getConfSN());
            conference.setStatus(3);
            conference.setEndTime((new StringBuilder()).
                    append(Long.parseLong(activity.conference.getStartTime()) + (long) activity.lastUpdateTime * 1000L).toString());
            activity.coreService.getConferenceManager().fireConferenceSavedListener();
            return;
        } else if (activity.isInConference && confSerial.equals(activity.conferenceManager.getConfSN()) && state == 0)
            return;
        // Past those returns, and only when the loaded conference has status 2, state 0 fires the
        // saved listener, state 3 sets member mode 1 and state 4 sets member mode 0. State 11
        // finishes the activity for any loaded conference.
        if (activity.conference != null && activity.conference.getStatus() == 2 && state == 0)
            activity.coreService.getConferenceManager().fireConferenceSavedListener();
        else if (activity.conference != null && activity.conference.getStatus() == 2 && state == 3) {
            activity.controlFragment.setMemberMode(1);
        } else if (activity.conference != null && activity.conference.getStatus() == 2 && state == 4) {
            activity.controlFragment.setMemberMode(0);
        } else if (activity.conference != null && state == 11) {
            activity.finish();
        }
    }
}
