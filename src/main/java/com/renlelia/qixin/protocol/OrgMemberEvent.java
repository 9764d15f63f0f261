/*
 * Holds the tenement id and user id of a je:eim:org jeEvent. It has setters but no getters, so the
 * values leave the object only through toString.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 组织添加用户事件通知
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
public class OrgMemberEvent implements PacketExtension {
    
	private String tenementId;
	private String userId;
	
	public void setTenementId(String tenementId) {
		this.tenementId = tenementId;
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
		// toXML returns null, so this extension produces no XML of its own.
		return null;
	}
	
	@Override
	public String toString() {
		return "tenementId: " + tenementId + ", userId: " + userId;
	}
}
