/*
 * Builds an updateChatRoom request carrying three room privilege flags: member invite, member exit
 * and conference creation. The flags go in a privileges element inside the room's chatRoom
 * element.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

public class UpdatePrivilegesIq extends IQ {
    private String roomJid;
    /**
     * The flags default to false, so any flag never set is sent as false.
     */
    private boolean memberInviteEnabled;
    private boolean memberExitEnabled;
    private boolean createConfEnabled;

    public UpdatePrivilegesIq() {
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public void setMemberInviteEnabled(boolean memberInviteEnabled) {
        this.memberInviteEnabled = memberInviteEnabled;
    }

    public void setMemberExitEnabled(boolean memberExitEnabled) {
        this.memberExitEnabled = memberExitEnabled;
    }

    public void setCreateConfEnabled(boolean createConfEnabled) {
        this.createConfEnabled = createConfEnabled;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder chatRoomXML = new StringBuilder();
        String start = "<chatRoom" + " jid=\"" + this.roomJid + "\">";
        String close = "</chatRoom>";
        // String.valueOf writes true or false, the same text ChatRoomIqProvider reads back with
        // Boolean.valueOf when parsing room details.
        String memberInviteEnabledTmp = "<isMemberInviteEnabled>" + String.valueOf(memberInviteEnabled) + "</isMemberInviteEnabled>";
        String memberExitEnabledTmp = "<isMemberExitEnabled>" + String.valueOf(memberExitEnabled) + "</isMemberExitEnabled>";
        String createConfEnabledTmp = "<isCreateConfEnabled>" + String.valueOf(createConfEnabled) + "</isCreateConfEnabled>";
        StringBuilder privileges = new StringBuilder();
        privileges.append(memberInviteEnabledTmp).append(memberExitEnabledTmp).append(createConfEnabledTmp);
        // Example: invite true and the others false gives chatRoom, then privileges with
        // isMemberInviteEnabled true, isMemberExitEnabled false and isCreateConfEnabled false, in
        // that order.
        chatRoomXML.append(start).append("<privileges>").append(privileges).append("</privileges>").append(close);

        return "<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'><updateChatRoom>" + chatRoomXML.toString() + "</updateChatRoom></jeExtension>";
    }
}
