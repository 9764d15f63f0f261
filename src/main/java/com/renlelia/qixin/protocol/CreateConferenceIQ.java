/*
 * Builds the request IQ that asks the CTI service to create a conference. A ConferenceProperty,
 * passed to the two-argument constructor or to setConferenceProperty, supplies every value
 * written. getChildElementXML turns it into a createConference element holding scheduling options,
 * both passwords, the recording flag, the media type, the chat room id and one participator for
 * each member that has a phone. Without a property, the child XML is an empty string.
 */
package com.renlelia.qixin.protocol;

import android.content.Context;

import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PhoneUtils;

import org.jivesoftware.smack.packet.IQ;

/**
 * 请求IQ.
 * 
 */
public class CreateConferenceIQ extends IQ {
    private String serialNumber;

    private String conferenceSipAccount;

    private String chatRoomId;// 会议相关的室群id
    private String hostName;
    
    private ConferenceProperty conferenceProperty;
    private Context context;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getConferenceSipAccount() {
        return conferenceSipAccount;
    }

    public void setConferenceSipAccount(String conferenceSipAccount) {
        this.conferenceSipAccount = conferenceSipAccount;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }
    
    public CreateConferenceIQ() {
        super();
    }

    /**
     * @return the hostName
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * @param hostName
     *            the hostName to set
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * @param conferenceProperty
     *            the conferenceProperty to set
     */
    public void setConferenceProperty(ConferenceProperty conferenceProperty) {
        this.conferenceProperty = conferenceProperty;
    }

    public CreateConferenceIQ(ConferenceProperty conferenceProperty,
            Context context) {
        super();
        this.conferenceProperty = conferenceProperty;
        this.context = context;
    }

    @Override
    public String getChildElementXML() {
        StringBuffer buffer = new StringBuffer();
        // This check comes before anything is appended, so a missing property yields an empty
        // string rather than a half-built element.
        if (conferenceProperty == null) {
            return "";
        }

        buffer.append("<jeExtension" + "  xmlns=\"http://ejiahe.com/eim/cti\">");
        buffer.append("<createConference>");
        buffer.append("<type>" + conferenceProperty.getConfType() + "</type>");
        // Subject, names, emails and passwords go through escapeHtmlEntities. Type, times,
        // durations and numbers are appended as given.
        buffer.append("<subject>" + ChatHelper.escapeHtmlEntities(conferenceProperty.getConfTitle()) + "</subject>");
        buffer.append("<startTime>" + conferenceProperty.getStartTime()
                + "</startTime>");
        buffer.append("<duration>" + conferenceProperty.getHowLong()
                + "</duration>");
        buffer.append("<callType>" + conferenceProperty.getCallType()
                + "</callType>");
        buffer.append("<notify>" + conferenceProperty.getNotify()
                + "</notify>");
        // Integer flags become text. A value of 1 gives true, and any other value, such as 0 or 2,
        // gives false. isRecord below follows the same rule.
        buffer.append("<chairmanIn2Active>"
                + (conferenceProperty.getChairManActive() == 1 ? "true"
                        : "false") + "</chairmanIn2Active>");
        // A null password becomes an empty chairmanPWD element. The participator password below is
        // handled the same way.
        buffer.append("<chairmanPWD>"
                + (conferenceProperty.getPassword() == null ? ""
                        : ChatHelper.escapeHtmlEntities(conferenceProperty.getPassword())) + "</chairmanPWD>");
        buffer.append("<participatorPWD>"
                + (conferenceProperty.getActivePassword() == null ? ""
                        : ChatHelper.escapeHtmlEntities(conferenceProperty.getActivePassword()))
                + "</participatorPWD>");
        buffer.append("<isRecord>"
                + (conferenceProperty.getRecord() == 1 ? "true" : "false")
                + "</isRecord>");
        buffer.append("<media>" + conferenceProperty.getMediaType()
                + "</media>");
        // The id comes from the property's eim group, and null becomes an empty element.
        buffer.append("<chatRoomId>"
                + (conferenceProperty.getEimGroup() == null ? ""
                        : conferenceProperty.getEimGroup()) + "</chatRoomId>");
        buffer.append("<participators>");
        // The list is iterated directly, so getListMemberInfo must not return null. Members
        // without a phone are skipped, which can leave the participators element empty.
        for (ConfMemberInfo memberInfo : conferenceProperty
                .getListMemberInfo()) {
            if (memberInfo.getPhone() != null) {
                // Dashes are removed before normalization: 010-1234-5678 becomes 01012345678 and
                // is then passed to normalizePhoneNumber. getPhoneNum must be non-null for any
                // member whose phone is set. The SIP account is inserted as given.
                buffer.append("<participator sipAccount=\"" + memberInfo.getSip()
                        + "\" callNumber=\""
                        + PhoneUtils.normalizePhoneNumber(memberInfo.getPhone().getPhoneNum().replaceAll("-", ""))
                        + "\" name=\""
                        + ChatHelper.escapeHtmlEntities(memberInfo.getName())
                        + "\" email=\""
                        + ChatHelper.escapeHtmlEntities(memberInfo.getMail()) + "\" />");

            }
        }
        buffer.append("</participators>");
        buffer.append("</createConference>");
        buffer.append("</jeExtension>");

        return buffer.toString();
    }
}
