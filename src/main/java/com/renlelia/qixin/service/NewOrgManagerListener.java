package com.renlelia.qixin.service;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Hands organisation event messages (already filtered to those with a tenement id) to
 * NewOrgManager.processMessage; other packets are ignored.
 */
class NewOrgManagerListener implements PacketListener {

	final NewOrgManager manager;

	public NewOrgManagerListener(NewOrgManager manager) {
		this.manager = manager;
	}

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof Message) {
			manager.processMessage((Message) packet);
		}
	}
}
