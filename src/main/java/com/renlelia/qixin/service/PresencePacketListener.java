/*
 * Handles every presence stanza. The sender's bare JID gets its stored status updated with the
 * client type ChatHelper derives from the presence, but only when that JID is already a contact.
 * An event then goes to the presence callbacks for every presence, known contact or not.
 */
package com.renlelia.qixin.service;

import com.renlelia.qixin.providers.ContactDao;
import com.renlelia.qixin.utils.ChatHelper;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

class PresencePacketListener implements PacketListener {
	
	final ContactManager contactManager;
	
	public PresencePacketListener(ContactManager ContactManager){
		this.contactManager = ContactManager;
	}
	
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof Presence) {
			Presence presence = (Presence)packet;
			String jid = StringUtils.parseBareAddress(presence.getFrom());
			if(ContactDao.getInstance(contactManager.mService).hasContact(jid)){
				ContactDao.getInstance(contactManager.mService).updateStatus(jid, ChatHelper.getClientType(presence));
			}
			// The event carries the full from address, resource included, while the database is
			// keyed by the bare JID.
			PresenceAdapter pa = new PresenceAdapter(presence.getFrom(), ChatHelper
					.getClientType(presence));
			contactManager.firePresenceListeners(pa);
		}
	}

}
