/*
 * Handles each CTI event message that PacketEventFilter lets through, choosing an action by the
 * type of its jeEvent extension. Member state events are acknowledged and then applied. Conference
 * state events are broadcast, and the id is remembered when the state is 11. Conference property
 * events are saved with their members and then announced. A plain CtiExtension only stores whether
 * conferencing is enabled.
 */
package com.renlelia.qixin.service;

import com.renlelia.qixin.protocol.CtiExtension;
import com.renlelia.qixin.protocol.ConferencePropertyExtension;
import com.renlelia.qixin.protocol.ConferenceStateExtension;
import com.renlelia.qixin.protocol.ConfMemberStateEvent;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.ConferenceDao;
import com.renlelia.qixin.utils.PreferenceStore;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

class CtiEventPacketListener implements PacketListener {
    final ConferenceManager conferenceManager;

    CtiEventPacketListener(ConferenceManager conferenceManager) {
        this.conferenceManager = conferenceManager;
    }


    @Override
    public void processPacket(Packet packet) {
        // PacketEventFilter accepts only Message packets, so every packet that reaches here can be
        // cast.
        Message message = (Message) packet;
        PacketExtension event = message.getExtension("jeEvent", "http://ejiahe.com/eim/cti");
        if (event instanceof ConfMemberStateEvent) {
            JeLog.d(ConferenceManager.TAG, "[Conference Log] extension is CTIEvent");
            // The receipt goes out before the status is applied.
            conferenceManager.handleMessageState(message.getMessageId());
            conferenceManager.onConfMemberStatusNty((ConfMemberStateEvent) event);
        } else if (event instanceof ConferenceStateExtension) {
            JeLog.d(ConferenceManager.TAG, "[Conference Log] extension is CTIConferenceStateEvent");
            conferenceManager.onConfFinishNotify((ConferenceStateExtension) event);

            // The id is recorded after the broadcast and read back when a
            // ConferencePropertyExtension for the same conference arrives.
            if (((ConferenceStateExtension) event).getState() == 11) {
                conferenceManager.mAppointConfCancelId = ((ConferenceStateExtension) event).getConferenceId();
            }
        } else if (event instanceof ConferencePropertyExtension) {
            JeLog.d(ConferenceManager.TAG, "[Conference Log] extension is CTIConferenceOverEvent    confserial: " + ((ConferencePropertyExtension) event).getConferenceProperty().getConfSerial());
            ConferenceProperty conferenceProperty = ((ConferencePropertyExtension) event).getConferenceProperty();
            // When the id matches the one recorded from a state-11 event, the property is stored
            // with status 11. The recorded id starts as "", so no match is possible until such an
            // event.
            if (conferenceProperty.getConfId().equals(conferenceManager.mAppointConfCancelId)) {
                conferenceProperty.setStatus(11);
            }

            // The chairman value is turned into a jid through getJidByWorkPager before the row is
            // written. Members are stored next, and listeners are told only after both writes.
            ConferenceDao.getInstance(conferenceManager.mService).insertConference(conferenceManager.mService,
                    VcardHelper.getInstance(conferenceManager.mService).getJidByWorkPager(conferenceManager.mService,
                            conferenceProperty.getChairMan()), conferenceProperty);

            ConferenceDao.getInstance(conferenceManager.mService).insertConfMembers(conferenceManager.mService, conferenceProperty.getConfSerial(),
                    conferenceProperty.getListMemberInfo());
            conferenceManager.onConfOverNotify((ConferencePropertyExtension) event);
        } else if (event instanceof CtiExtension) {
            PreferenceStore.setConferenceEnabled(conferenceManager.mService, ((CtiExtension) event).isEnabled());
        }
    }
}
