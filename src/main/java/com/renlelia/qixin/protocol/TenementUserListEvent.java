/*
 * Holds a tenement event about several users, parsed from a jeEvent extension in the je:eim:org
 * namespace: tenement id, operator JID and operatorFrom, and a list of user ids. Ids accumulate
 * through addUserId in arrival order, duplicates kept. No getter exposes the list, so toString is
 * its only reader, and toXML returns null.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class TenementUserListEvent implements PacketExtension {
    private String operatorFrom;
    private String operatorJid;

    private String tenementId;
    private List<String> userIdList = new ArrayList<String>();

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

    public void addUserId(String userId) {
        if (userIdList == null) {
            userIdList = new ArrayList<String>();
        }

        this.userIdList.add(userId);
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
        // The ids print in List.toString form; for example ids u1 and u2 give userIdList: [u1,
        // u2].
        return "tenementId: " + tenementId + ", operatorFrom: " + operatorFrom
                + ", operatorJid: " + operatorJid + ", userIdList: " + userIdList.toString();
    }

}
