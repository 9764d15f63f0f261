/*
 * Turns incoming GetPresencesIQ packets into status updates and presence events through its
 * ContactManager. A batch of two or more entries fires an event for each known contact other than
 * the user and refreshes its status time, but does not write the status. A single entry is first
 * compared with the stored status. Only a change is written, and it is announced only for a known
 * contact other than the user. The map is cleared afterwards.
 */
package com.renlelia.qixin.service;

import android.text.TextUtils;

import com.renlelia.qixin.protocol.GetPresencesIQ;
import com.renlelia.qixin.providers.ContactDao;

import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

class GroupSubscribeListener implements PacketListener {
	
	final ContactManager contactManager;
	
	public GroupSubscribeListener(ContactManager ContactManager){
		this.contactManager = ContactManager;
	}
	
	@Override
	public void processPacket(Packet packet) {		
		if (packet instanceof GetPresencesIQ) {
			GetPresencesIQ getPresencesIQ = (GetPresencesIQ) packet;
			Map<String, Integer> presences = getPresencesIQ.getPresences();
			if(presences.size() > 1){
				Iterator<String> it = presences.keySet().iterator();
				while (it.hasNext()) {
					String jid = it.next();
					if (ContactDao.getInstance(contactManager.mService).hasContact(jid) && !TextUtils.equals(jid, StringUtils.parseBareAddress(contactManager.mConnection.getUser()))) {
						contactManager.updateStatusTime(jid);
						PresenceAdapter presenceAdapter = new PresenceAdapter(jid, presences.get(jid));
						contactManager.firePresenceListeners(presenceAdapter);
					}
				}
				presences.clear();
			}else if(presences.size() != 0){
				// 仅一个联系人时，状态有变化才更新数据库并通知
				Iterator<String> it = presences.keySet().iterator();
				while (it.hasNext()) {
					String jid = it.next();
					int dbStatus = ContactDao.getInstance(contactManager.mService).getStatus(jid);
					int iqStatus = presences.get(jid);					
					// Stored 1 and received 1 does nothing; stored 1 and received 0 writes 0 even
					// before the contact check.
					if(dbStatus != iqStatus){
						ContactDao.getInstance(contactManager.mService).updateStatus(jid, iqStatus);
						if(ContactDao.getInstance(contactManager.mService).hasContact(jid) && !TextUtils.equals(jid, StringUtils.parseBareAddress(contactManager.mConnection.getUser()))){
							contactManager.updateStatusTime(jid);
							PresenceAdapter presenceAdapter = new PresenceAdapter(jid, presences.get(jid));
							contactManager.firePresenceListeners(presenceAdapter);
						}
					}
				}
				presences.clear();
			}
		}
	}
	
}
