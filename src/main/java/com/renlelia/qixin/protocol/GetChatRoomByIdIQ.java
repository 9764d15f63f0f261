/*
 * Asks for chat rooms by jid and holds the answer. getChildElementXML writes one chatRoom element
 * per collected jid inside getById. The same object also carries results, since code holding the
 * IQ adds rooms and per-room member maps.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import com.renlelia.qixin.service.ChatRoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class GetChatRoomByIdIQ extends IQ {

	
    private String queryId = "";
	
	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
	
	private List<String> jids = new ArrayList<String>();
	private String localTimestamp = "";
	
    private List<ChatRoom> chatRooms = new ArrayList<ChatRoom>();
	/**
	 * Outer key is a room jid. HashMap.put makes a second putMembers call for the same room jid
	 * replace the earlier map.
	 */
	private Map<String, Map<String, String>> membersByRoom = new HashMap<String, Map<String, String>>();
	
	
	/**
	 * Replaces the list outright, so later addJid calls append to the caller's list object.
	 */
	public void setJids(List<String> jids) {
		this.jids = jids;
	}
	
	public void addJid(String jid) {
		// Null or empty jids are dropped, so they never produce an empty chatRoom element.
		if (!TextUtils.isEmpty(jid))
			jids.add(jid);
	}
	
	public void addChatRoom(ChatRoom chatRoom) {
		chatRooms.add(chatRoom);
	}
	
	public List<ChatRoom> getChatRooms() {
		return chatRooms;
	}
	
	public Map<String, Map<String, String>> getMembersByRoom() {
		return membersByRoom;
	}

	public void putMembers(String roomJid, Map<String, String> members) {
		membersByRoom.put(roomJid, members);
	}
	
	@Override
	public String getChildElementXML() {		
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'>");
		sb.append("<getById>");
		// Example: jids a and b give two chatRoom elements in that order. An empty list gives an
		// empty getById element.
		for (String jid : jids) {
			sb.append("<chatRoom jid=\"" + jid + "\">");
			// When localTimestamp is non-empty, the same value is written inside every chatRoom
			// element.
			if (!TextUtils.isEmpty(localTimestamp)) {
				sb.append("<localTimestamp>" + localTimestamp + "</localTimestamp>");
			}
			sb.append("</chatRoom>");
		}
		sb.append("</getById>");
		sb.append("</jeExtension>");

		return sb.toString();
	}

}
