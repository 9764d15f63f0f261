package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.CallTimeLimit;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.Participator;

/**
 * Telephone conferences: start, control, members, history.
 */
interface IConferenceManager {
    void addConferenceListener(IConferenceListener listener);
    void removeConferenceListener(IConferenceListener listener);
    void addConferenceOverListener(IConferenceOverListener listener);
    void removeConferenceOverListener(IConferenceOverListener listener);
    void addConferenceSavedListener(IConferenceSavedListener listener);
    void removeConferenceSavedListener(IConferenceSavedListener listener);
    void makeConference(in ConferenceProperty conf);
    ConferenceProperty getConfMembers(String confSN, String creatorSipAccountMain, int isFirst);
    List<Conference> getConfList();
    boolean finishConference(String serialNumber);
    boolean disableSpeak(int Pid, String phoneNumber);
    boolean enableSpeak(int Pid);
    boolean advancedConfCtrl(int control);
    boolean confMemberHangUp(int participatorId);
    boolean addCallMember(in Participator participator);
    boolean editMemberCallNumber(in Participator participator);
    boolean delMemberNumber(String serialNumber, in List<Participator> participatorList);
    boolean callBack(String serialNumber, in Participator participator);
    boolean allMembersMute();
    boolean relieveAllMembersMute();
    List<Conference> getConferenceList(String creatorSipAccount);
    void deleteConference(long id);
    void saveConference(in ConferenceProperty myConfProper);
    void saveConferenceProperty(String serialNumber, String sipAccount, String phoneNumber, int role);
    void bulkInsertConferences(in List<Conference> conferences);
    void notifyConnStateChanged(int connState);
    void generateResultMessage(int confCode, String text);
    String getResultMessage();
    void setReJoinConfSN(String reJoinConfSN);
    void setConfSN(String confSN);
    String getConfSN();
    String getReJoinConfSN();
    String getQueryConfSN();
    void setQueryConfSN(String queryConfSN);
    void setConfId(String confId);
    String getConfId();
    void fireConferenceSavedListener();
    List<ConfMemberInfo> getMembersList();
    boolean removeMember(String phone);
    boolean containsMemberByJid(String jid);
    boolean containsMemberByPhoneNum(String phoneNumber);
    boolean containsAllMember(in List<String> jidList);
    boolean containJid(String jid);
    ConfMemberInfo getSpecificMemberByJid(String jid);
    ConfMemberInfo getSpecificMember(String number);
    void clearMembersList();
    List<ConfMemberInfo> getModifyNameList();
    void clearModifyNameList();
    String createConfAvatar(in List<ConfMemberInfo> members);
    boolean isLocalConfSerialExit(String serialNumber);
    void setVersion(int mVersion);
    int getVersion();
    CallTimeLimit checkAvailMinute();
}
