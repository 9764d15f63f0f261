/*
 * Pairs a tenement id with a user id for an event delivered as a jeEvent extension in the
 * je:eim:org namespace. Both values can be set and read back, toString prints them, and toXML
 * returns null, so the object yields no XML.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementUserPairEvent implements PacketExtension {

    private String tenementId;
    private String userId;

    public String getTenementId() {
        return tenementId;
    }

    public void setTenementId(String tenementId) {
        this.tenementId = tenementId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getElementName() {
        return "jeEvent";
    }

    @Override
    public String getNamespace() {
        return "je:eim:org";
    }

    @Override
    public String toXML() {
        return null;
    }

    @Override
    public String toString() {
        return "tenementId: " + tenementId + ", userId: " + userId;
    }

}
