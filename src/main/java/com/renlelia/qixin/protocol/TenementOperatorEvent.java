/*
 * Holds a tenement event that names an operator, parsed from a jeEvent extension in the je:eim:org
 * namespace: tenement id, operator JID and operatorFrom. tenementId and operatorJid have getters,
 * and operatorFrom can only be set but appears in toString with the other two. toXML returns null.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementOperatorEvent implements PacketExtension {

    private String operatorFrom;
    private String operatorJid;

    private String tenementId;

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
                + ", operatorJid: " + operatorJid;
    }

}
