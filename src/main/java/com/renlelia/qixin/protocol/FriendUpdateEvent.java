/*
 * Holds a friend-update event received as a jeEvent extension in the je:eim:friend namespace, with
 * user JID, name and remark. Only the JID has a getter, and toXML yields an empty string, so
 * nothing is serialized.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class FriendUpdateEvent implements PacketExtension {

    private String userJid;
    private String userName;
    private String remark;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserJid() {
        return userJid;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    @Override
    public String getElementName() {
        return "jeEvent";
    }

    @Override
    public String getNamespace() {
        return "je:eim:friend";
    }

    @Override
    public String toXML() {
        return "";
    }

}
