/*
 * Holds the fields of an organisation event as a jeEvent extension in namespace je:eim:org: a
 * tenement id, a user id, an admin id and an extra id. All four are plain strings filled and read
 * through accessors. The object does not serialise itself.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 组织通知
 *         <message from='...'
 *         id='mB5s6-24'
 *         to='...'
 *         type='chat'>
 *         <jeEvent xmlns="je:eim:org">
 *           <addMember>
 *             <tenementId>20020</tenementId>
 *             <userId>85201</userId>
 *           </addMember>
 *         </jeEvent>
 *         </message>
 */
public class OrgEvent implements PacketExtension {
    
	private String tenementId;
	private String userId;
	private String adminId;
	private String extraId;
	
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
	
	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}
	
	public String getExtraId() {
		return extraId;
	}

	public void setExtraId(String extraId) {
		this.extraId = extraId;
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
		// toXML returns null here, not an empty string.
		return null;
	}
	
	@Override
	public String toString() {
		// Only tenementId and userId appear in the text; adminId and extraId are left out.
		return "tenementId: " + tenementId + ", userId: " + userId;
	}
}
