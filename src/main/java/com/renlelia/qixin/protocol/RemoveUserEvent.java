/*
 * Holds the tenement, admin and user ids of an organisation jeEvent. Its namespace is an
 * organization URL, not the je:eim:org namespace used by OrgEvent. The class has only getters and
 * setters, and toXML returns an empty string.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 *         组织事件
 */
public class RemoveUserEvent implements PacketExtension {
    
    private String tenementId;
    private String adminId;
    private String userId;
    
    public String getTenementId() {
        return this.tenementId;
    }
    
    public void setTenementId(String tenentId) {
        this.tenementId = tenentId;
    }
    
    public String getAdminId() {
        return this.adminId;
    }
    
    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }
    
    public String getUserId() {
        return this.userId;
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
        return "http://ejiahe.com/eim/organization";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        return buf.toString();
    }
}
