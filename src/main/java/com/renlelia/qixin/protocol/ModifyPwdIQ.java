/*
 * Carries the old and new passwords into a modifyPwd request; ConfigIQProvider uses the
 * no-argument constructor for the server's reply, where both fields stay null.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 *
 *  修改密码IQ
 */
public class ModifyPwdIQ extends IQ{

	/**
	 * 老密码
	 */
	private String oldPassword;
	
	/**
	 * 新密码
	 */
	private String	newPassword;

	public ModifyPwdIQ() {
		super();
	}

	public ModifyPwdIQ(String oldPassword, String newPassword) {
		super();
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public String getChildElementXML() {
		
		StringBuffer target	= new StringBuffer();
		target.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/privacy\">");
		target.append("<modifyPwd>");
		// Both passwords are XML-escaped so characters such as < or & inside them cannot break the
		// element.
		target.append("<oldPwd>" + StringUtils.escapeForXML(oldPassword) + "</oldPwd>");
		target.append("<newPwd>" + StringUtils.escapeForXML(newPassword) + "</newPwd>");
		target.append("</modifyPwd>");
		target.append("</jeExtension>");
		
		return target.toString();
	}
}
