/*
 * Holds only the user JID of a friend event delivered as a jeEvent extension in the je:eim:friend
 * namespace; toXML returns an empty string, so it writes no XML.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class FriendIdEvent implements PacketExtension {

    private String userJid;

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
