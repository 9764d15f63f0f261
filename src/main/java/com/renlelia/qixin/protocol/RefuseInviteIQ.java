/*
 * Builds a refuseInvite element in namespace je:eim:org that names the admin jid and the tenement
 * id given through the two setters. Each value goes into an attribute of its own empty element,
 * admin first and tenement second. Unlike the archive queries, the child XML does not change with
 * the IQ type.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;

/**
 * 拒绝组织邀请
 * 
 *         结构大致为：
 *         <iq id='bv8iE-26'
 *         to='...'
 *         type='set'>
 *         <jeExtension xmlns="je:eim:org">
 *           <refuseInvite>
 *             <admin jid="..."/>
 *             <tenement id="..."/>
 *           </refuseInvite>
 *         </jeExtension>
 *         </iq>
 */
public class RefuseInviteIQ extends IQ {
	private String adminId;
	private String tenementId;
	
	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}
	
	public void setTenementId(String tenementId) {
		this.tenementId = tenementId;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<jeExtension xmlns=\"je:eim:org\">")
		  .append("<refuseInvite>")
		  .append("<admin jid=\"" + adminId + "\"/>")
		  .append("<tenement id=\"" + tenementId + "\"/>")
		  .append("</refuseInvite>")
		  .append("</jeExtension>");
		return sb.toString();
	}
}
