/*
 * Holds one conference member's state change as a Smack packet extension. ConferenceEventParser
 * fills its string fields and a typed ConfMemberInfo from a conferenceMemberState element. toXML
 * writes the string fields back as a jeEvent wrapper holding a single participator. memberInfo is
 * not part of that output.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.ConfMemberInfo;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class ConfMemberStateEvent implements PacketExtension {

    private String participatorId;
    private String name;
    private String sipAccount;
    private String callNumber;
    private String state;
    /**
     * Kept as the raw text of the onlineCount element; it is never converted to a number here.
     */
    private String onlineCount;
    private String role;
    /**
     * Typed copy of the participator built by ConferenceEventParser.parseMemberState, with its jid
     * and name filled in by lookup; toXML does not serialize it.
     */
    private ConfMemberInfo memberInfo;
    private String conferenceId;
    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(String onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setParticipatorId(String participatorId) {
        this.participatorId = participatorId;
    }

    public String getSipAccount() {
        return sipAccount;
    }

    public void setSipAccount(String sipAccount) {
        this.sipAccount = sipAccount;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getRole() {
        return role;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public ConfMemberInfo getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(ConfMemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    /**
     * Must stay equal to the outer tag that toXML writes by hand, because the element name and
     * namespace are literals in both places.
     */
    @Override
    public String getElementName() {
        return "jeEvent";
    }

    @Override
    public String getNamespace() {
        return "http://ejiahe.com/eim/cti";
    }

    @Override
    public String toXML() {
        // Builds each child as its own fragment, then joins them in a fixed order: serialNumber,
        // conferenceId, onlineCount, then one self-closing participator.
        StringBuilder buf = new StringBuilder();
        String conferenceSerialNumber = "<serialNumber>" + StringUtils.escapeForXML(this.serialNumber) + "</serialNumber>";
        String conferenceIdentifier = "<conferenceId>" + StringUtils.escapeForXML(this.conferenceId) + "</conferenceId>";
        String onlineCountStr = "<onlineCount>" + StringUtils.escapeForXML(this.onlineCount) + "</onlineCount>";
        // Every attribute value is passed through escapeForXML, so a name containing a quote or
        // ampersand cannot end the attribute early or break the markup.
        String participatorInfo = "<participator id=\"" + StringUtils.escapeForXML(participatorId) + "\" sipAccount=\""
                + StringUtils.escapeForXML(sipAccount) + "\" callNumber=\"" + StringUtils.escapeForXML(callNumber)
                + "\" name=\"" + StringUtils.escapeForXML(name) + "\" role=\"" + StringUtils.escapeForXML(role)
                + "\" state=\"" + StringUtils.escapeForXML(state) + "\" />";

        // The namespace is repeated literally instead of using getNamespace, so changing one
        // without the other would make the output disagree with the extension's declared
        // namespace.
        buf.append("<jeEvent xmlns=\"http://ejiahe.com/eim/cti\"><conferenceMemberState>").append(conferenceSerialNumber)
                .append(conferenceIdentifier).append(onlineCountStr).append(participatorInfo).append("</conferenceMemberState></jeEvent>");

        return buf.toString();
    }
}
