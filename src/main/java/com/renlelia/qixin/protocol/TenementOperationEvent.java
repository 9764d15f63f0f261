/*
 * Holds a tenement operation event for a jeEvent in the je:eim:org namespace. Its fields are the
 * tenement id, the operator origin, the operator JID and the admin JID, each set through a setter.
 * toXML returns null, and toString lists all four fields in a fixed order.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementOperationEvent implements PacketExtension {

    private String tenementId;

    /**
     * This is the one field without a getter, so its value shows only through toString.
     */
    private String operatorFrom;

    private String operatorJid;

    private String adminJid;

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

    /**
     * @see org.jivesoftware.smack.packet.PacketExtension#getElementName()
     */
    @Override
    public String getElementName() {
        return "jeEvent";
    }

    /**
     * @see org.jivesoftware.smack.packet.PacketExtension#getNamespace()
     */
    @Override
    public String getNamespace() {
        return "je:eim:org";
    }

    /**
     * @see org.jivesoftware.smack.packet.PacketExtension#toXML()
     */
    @Override
    public String toXML() {
        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Unset fields print as null, for example: tenementId: t1, operatorFrom: null,
        // operatorJid: null, adminJid: null.
        builder.append("tenementId: ").append(tenementId);
        builder.append(", operatorFrom: ").append(operatorFrom);
        builder.append(", operatorJid: ").append(operatorJid);
        builder.append(", adminJid: ").append(adminJid);

        return builder.toString();
    }
}
