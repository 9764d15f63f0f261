/*
 * Builds a queryRecentArchive request with an optional start time and query context. It also
 * exposes three lists for received messages, offline files and chat-room shared files. Each list
 * is created empty and returned by reference.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import com.renlelia.qixin.service.ChatRoomSharedFile;
import com.renlelia.qixin.service.OfflineFile;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

public class QueryRecentArchiveIQ extends IQ {
	private String startTime;

	private String queryContext;

	private int count;

	private List<Message> messages = new ArrayList<Message>();

	private List<OfflineFile> offlineFiles = new ArrayList<OfflineFile>();
	
	private List<ChatRoomSharedFile> sharedFiles = new ArrayList<ChatRoomSharedFile>();

	public QueryRecentArchiveIQ() {
		queryContext = "";
	}

	public void setStartTime(String time) {
		this.startTime = time;
	}

	public void setQueryContext(String queryContext) {
		this.queryContext = queryContext;
	}

	public String getQueryContext() {
		// A null context is returned as an empty string, so callers never see null.
		return (queryContext == null ? "" : queryContext);
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public List<OfflineFile> getOfflineFiles() {
		return offlineFiles;
	}

	public List<ChatRoomSharedFile> getSharedFiles() {
		return sharedFiles;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		// A result-type IQ has no child element and gets an empty string.
		if (this.getType().equals(Type.RESULT)) {
			return buf.toString();
		}

		buf.append("<jeExtension xmlns='http://ejiahe.com/eim/jemessage'>");
		buf.append("<queryRecentArchive>");
		// startTime and queryContext are each written only when non-empty. With both empty, the
		// element is written with no children.
		if (!TextUtils.isEmpty(startTime)) {
			buf.append("<startTime>").append(startTime).append("</startTime>");
		}
		if (!TextUtils.isEmpty(queryContext)) {
			buf.append("<queryContext>").append(queryContext).append(
					"</queryContext>");
		}
		buf.append("</queryRecentArchive>");
		buf.append("</jeExtension>");
		return buf.toString();
	}
}
