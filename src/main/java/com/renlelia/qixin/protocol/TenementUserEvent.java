/*
 * Holds a tenement id and a user id for a jeEvent in the je:eim:org namespace. Both are set
 * through setters and read back only through toString, and toXML returns null.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementUserEvent implements PacketExtension {

    private String tenementId;

    private String userId;

    public void setTenementId(String tenementId) {
        this.tenementId = tenementId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
        // Prints both fields in order, with null for any field never set, for example: tenementId:
        // t1, userId: null.
        builder.append("tenementId: ").append(tenementId);
        builder.append(", userId: ").append(userId);
        return builder.toString();
    }

}
