/*
 * Passes the avatar from each head image IQ that the filter lets through, which are SET ones only,
 * to ContactManager, which broadcasts it to every head image callback.
 */
package com.renlelia.qixin.service;

import com.renlelia.qixin.protocol.GetHeadImgIQ;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

class HeadImgPacketListener implements PacketListener {
	
	final ContactManager contactManager;
	
	public HeadImgPacketListener(ContactManager ContactManager){
		this.contactManager = ContactManager;
	}
	
	@Override
	public void processPacket(Packet packet) {		
		if (packet instanceof GetHeadImgIQ) {
			GetHeadImgIQ getHeadImgIQ = (GetHeadImgIQ) packet;
			final Avatar avatar = getHeadImgIQ.getAvatar();
			contactManager.fireAvatarRecvListeners(avatar);
		}
	}
}
