package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.ConfMemberInfo;

/**
 * Told about the state of the running conference and its members.
 */
interface IConferenceListener {
    void onConferenceConnectNotify(int callId);
    void onConfMemberStatusNty(in ConfMemberInfo info, String callId, String confId, String memJid);
    void onConferenceStatusNotify(String callId, String confId, int memNum);
}
