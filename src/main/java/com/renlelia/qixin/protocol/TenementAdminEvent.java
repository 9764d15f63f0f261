/*
 * Holds a tenement admin event received as a jeEvent extension in the je:eim:org namespace:
 * tenement id, operator JID and operatorFrom, admin JID, and a user JID and id. Values arrive
 * through setters, but getters exist only for operatorJid, tenementId and adminJid. toXML returns
 * null, so the object produces no XML of its own. toString prints tenementId, operatorFrom,
 * operatorJid and adminJid and leaves out both user fields.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementAdminEvent implements PacketExtension {

    private String operatorFrom;
    private String operatorJid;
    private String tenementId;
    private String adminJid;
    private String userJid;
    private String userId;

    public void setOperatorFrom(String operatorFrom) {
        this.operatorFrom = operatorFrom;
    }

    public String getOperatorJid() {
        return operatorJid;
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

    public String getAdminJid() {
        return adminJid;
    }

    public void setAdminJid(String adminJid) {
        this.adminJid = adminJid;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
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
                + ", operatorJid: " + operatorJid + ", adminJid: " + adminJid;
    }
}
