/*
 * Builds an invite request for one tenement. Each user string that contains the domain is sent as
 * a jid, and every other string is sent as a mobile number with a display name from the local
 * contact store, or the number itself if no name is found. A RESULT-typed instance serializes
 * nothing.
 */
package com.renlelia.qixin.protocol;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import com.renlelia.qixin.providers.LocalContactStore;

public class TenementInviteIQ extends IQ {

	private Context 		context;
	private String			tenementId;
	private	List<String>	users;
	private String			domain;
	
	
	/**
	 * Leaves users, context and domain null: addUser creates the list on first use, but
	 * mobile-number lookups need a context from the other constructor.
	 */
	public TenementInviteIQ() {
		super();
	}

	public TenementInviteIQ(Context context) {
		super();
		this.users = new ArrayList<String>();
		this.context = context;
	}
	
	public void 	setTenementId(String tenementId) {
		this.tenementId = tenementId;
	}
	
	public void 	setUsers(List<String> users) {
		this.users = users;
	}
	
	public void 	addUser(String user) {
		if(users == null)
			users = new ArrayList<String>();
		users.add(user);
	}
	
	public List<String> 	getUsers() {
		// With no list yet, an empty list is returned, which cannot be changed
		// (Collections.emptyList).
		return (users==null ? Collections.<String>emptyList() : users);
	}

	public void setDomain(String domain){
		this.domain = domain;
	}
	
	@Override
	public String getChildElementXML() {

		if (this.getType() == Type.RESULT) {
			return "";
		}
		
		StringBuffer target = new StringBuffer();
		target.append("<jeExtension xmlns=\"je:eim:org\">");
		target.append("<invite>");
		target.append("<tenement id=\"" + tenementId + "\"/>");
		// users and domain must be set before serializing: iterating a null list or calling
		// contains with a null domain throws NullPointerException.
		for(String user : users){
			if(user.contains(domain)){
				target.append("<user jid=\"" + user + "\"/>");
			}else{
				String name = LocalContactStore.getInstance(context).getNameByPhoneNum(user);
				// Only a name found in the contact store is XML-escaped; if no name is found, the
				// raw number is written as the name.
				name = TextUtils.isEmpty(name) ? user : StringUtils.escapeForXML(name);
				target.append("<user mobile=\"" + user + "\" name=\"" + name + "\"/>");
			}
		}
		target.append("</invite>");
		target.append("</jeExtension>");

		return target.toString();
	}

}
