/*
 * Holds a tenement detail event from a jeEvent extension in the je:eim:org namespace, with
 * tenement id, operator JID and operatorFrom, plus a user id and JID. Getters cover tenementId,
 * userId and userJid, while the operator fields can only be set. toString prints just the tenement
 * id, and toXML returns null, so no XML comes from this object.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementDetailEvent implements PacketExtension {

    private String tenementId;
    private String operatorJid;
    private String operatorFrom;
    private String userId;
    private String userJid;

    public String getTenementId() {
        return tenementId;
    }

    public void setTenementId(String tenementId) {
        this.tenementId = tenementId;
    }

    public void setOperatorJid(String operatorJid) {
        this.operatorJid = operatorJid;
    }

    public void setOperatorFrom(String operatorFrom) {
        this.operatorFrom = operatorFrom;
    }

    public String getUserJid() {
        return userJid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
        return "je:eim:org";
    }

    @Override
    public String toXML() {
        return null;
    }

    @Override
    public String toString() {
        return "tenementId: " + tenementId;
    }
}
