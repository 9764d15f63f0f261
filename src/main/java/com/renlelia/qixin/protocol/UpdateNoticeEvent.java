/*
 * Packet extension that carries a list of AppNotice entries under the jeEvent element in the app
 * namespace. A notice is built with createNotice, filled, then appended with addNotice.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class UpdateNoticeEvent implements PacketExtension {
	private static final String TAG = UpdateNoticeEvent.class.getSimpleName();

	private List<AppNotice> notices = new ArrayList<AppNotice>();

	/**
	 * Binds the new notice to this event but does not add it. addNotice must be called for it to
	 * appear in getNotices.
	 */
	public AppNotice createNotice(String appId) {
		return new AppNotice(this, appId);
	}

	/**
	 * Returns the live internal list. The null branch yields an empty immutable list.
	 */
	public List<AppNotice> getNotices() {
		if (notices == null)
			return Collections.emptyList();
		return notices;
	}

	public void addNotice(AppNotice notice) {
		if (notices == null)
			notices = new ArrayList<AppNotice>();
		notices.add(notice);
	}

	@Override
	public String getElementName() {
		return "jeEvent";
	}

	@Override
	public String getNamespace() {
		return "je:eim:app";
	}

	@Override
	public String toXML() {
		return null;
	}

	@Override
	public String toString() {
		// Prints the list through each AppNotice's own toString, for example
		// notices=[AppNotice{appId='x', isNotify=false, label=''}].
		return "UpdateNoticeEvent{" + "notices=" + notices + '}';
	}
}
