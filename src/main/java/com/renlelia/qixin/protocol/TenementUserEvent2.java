/*
 * Holds a tenement event about one user, from a jeEvent extension in the je:eim:org namespace:
 * tenement id, user id, operator JID and operatorFrom. Only tenementId and userId can be read
 * back. The operator values are set and then read only by toString, which prints all four fields,
 * and toXML returns null.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementUserEvent2 implements PacketExtension {
    private String operatorFrom;
    private String operatorJid;

    private String tenementId;
    private String userId;

    public void setOperatorFrom(String operatorFrom) {
        this.operatorFrom = operatorFrom;
    }

    public void setOperatorJid(String operatorJid) {
        this.operatorJid = operatorJid;
    }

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
        return "tenementId: " + tenementId + ", operatorFrom: " + operatorFrom
                + ", operatorJid: " + operatorJid + ", userId: " + userId;
    }

}
