/*
 * Holds a basic tenement event from a jeEvent extension in the je:eim:org namespace: tenement id,
 * operator JID and operatorFrom. tenementId and operatorJid can be read back, while operatorFrom
 * can only be set and is left out of toString, which prints just the other two. toXML returns
 * null.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementBasicEvent implements PacketExtension {

    private String tenementId;
    private String operatorJid;
    private String operatorFrom;

    public String getTenementId() {
        return tenementId;
    }

    public void setTenementId(String tenementId) {
        this.tenementId = tenementId;
    }

    public String getOperatorJid() {
        return operatorJid;
    }

    public void setOperatorJid(String operatorJid) {
        this.operatorJid = operatorJid;
    }

    public void setOperatorFrom(String operatorFrom) {
        this.operatorFrom = operatorFrom;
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
        return "tenementId: " + tenementId + ", operatorJid: " + operatorJid;
    }

}
