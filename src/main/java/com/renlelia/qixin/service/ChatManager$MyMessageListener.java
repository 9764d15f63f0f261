/*
 * Routes each chat stanza that Smack delivers for one ChatManager's chat to that manager's
 * handlers, and records when queued outgoing stanzas are written. processMessage tests extensions
 * in a fixed order, and the first match decides. Conference, CTI, event, non-text, file and PC
 * events are logged and dropped. Rich messages and public-account pushes go to their own handlers.
 * Only a stanza with a plain body falls through to the broadcast, system or text handler.
 * processSentMessage shares the manager's send queue and its lock with the receipt listener in
 * ChatManager$2.
 */
package com.renlelia.qixin.service;

import com.renlelia.qixin.protocol.ChatExtension;
import com.renlelia.qixin.utils.AppConstants;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

// smack Message Listener
class ChatManager$MyMessageListener implements MessageListener {
    
    final ChatManager chatManager;

    public ChatManager$MyMessageListener(ChatManager chatManager_) {
        this.chatManager = chatManager_;
    }

    @Override
    public void processMessage(Chat chat, Message message,boolean notifyListeners) {
        // A stanza carrying several of these extensions is handled only by the first branch that
        // matches it.
        if(message.getExtension("jeEvent", "http://ejiahe.com/eim/conference")!=null){
            JeLog.d(ChatManager.TAG, "ignore conference notify messages");
            return;
        } else if(message.getExtension("jeEvent", "http://ejiahe.com/eim/cti")!=null){
            // This branch has no return, but as part of the else-if chain it still ends processing
            // after the log line.
            JeLog.d(ChatManager.TAG, "ignore conference cti messages " + message.isNeedResponse());
        } else if(message.getExtension("event", "http://ejiahe.com/eim/event")!=null){
            JeLog.d(ChatManager.TAG, "ignore event messages");
            return;
        } else if(message.getExtension("x", "non-textmessage-temp:x:non-textmessage")!=null){
            JeLog.d(ChatManager.TAG, "ignore x messages for non-text");
            return;
        } else if(message.getExtension("x", "je:x:richMsg")!=null){
            // Rich messages from this branch always notify listeners, whatever notifyListeners is.
            this.chatManager.handleSessionMessage(message, true);
            return;
        } else if(message.getExtension("jeEvent", "http://ejiahe.com/eim/filesystem")!=null){
            JeLog.d(ChatManager.TAG, "ignore offline file event");
            return;
        } else if(message.getExtension("jeEvent", "http://ejiahe.com/eim/client/windows/customizeEvent")!=null){
            JeLog.d(ChatManager.TAG, "ignore offline file event from PC");
            return;
        } else if(message.getExtension("jeEvent", "http://ejiahe.com/eim/public")!=null){
            JeLog.d(ChatManager.TAG, "message from publicAccount");
            this.chatManager.handleRecvPushMessage(message, notifyListeners);
            return;
        } else if(message.getBody() != null) {
            // The participant defaults to the chat's bare address; for a@host/res it is a@host.
            String participant = StringUtils.parseBareAddress(chat.getParticipant());
            String resource = StringUtils.parseResource(message.getFrom());
            
            // messages sent from our own account are stored under the recipient
            String user = StringUtils.parseBareAddress(message.getFrom());
            // A stanza from our own bare address, whether from this resource or another, is a copy
            // of something we sent. It is stored as local and from self, and filed under the
            // recipient's bare address instead of the sender's.
            if (user.equals(StringUtils.parseBareAddress(chatManager.mConnection.getUser())) 
                    && resource.equals(StringUtils.parseResource(chatManager.mConnection.getUser()))) {
                message.setIsLocal(true);
                message.setDirection(AppConstants.DIRECTION_FROM_SELF);
                participant = StringUtils.parseBareAddress(message.getTo());
            }
            
            if (user.equals(StringUtils.parseBareAddress(chatManager.mConnection.getUser())) 
                    && !resource.equals(StringUtils.parseResource(chatManager.mConnection.getUser()))) {
                message.setIsLocal(true);
                message.setDirection(AppConstants.DIRECTION_FROM_SELF);
                participant = StringUtils.parseBareAddress(message.getTo());
            }
                 
            // The broadcast test comes before the notify test, so a stanza that is both is stored
            // as a broadcast.
            if (message.getTextMsgType() == 2) {
                // broadcast message
                this.chatManager.handleRecvBroadcastMessage(participant, message, notifyListeners);
            }
            else if(message.isNotifyMsg()){
                this.chatManager.handleSystemMessage(message, notifyListeners);
            }
            else {
                 // text/plain body
                     this.chatManager.handleRecvMessage(participant, message, 
                             notifyListeners);
            }
        }           
    }

    @Override
    public void processSendingMessage(Chat chat, Message message) {
        JeLog.d(ChatManager.TAG, "processSendingMessage: "+message.toXML());
    }

    @Override
    public void processSentMessage(Chat chat, Message message) {
        // Smack reports the stanza queued for writing: state 2, for messages still queued only.
        String sentMsgId = message.getPacketID();
        // Only a message still in the send queue moves to SENT; one already removed after its
        // timeout, or deleted, is just logged. The queue lock is held here because the receipt
        // handler and the queue pass change the same entries.
        synchronized(this.chatManager.mMessageMap) {
            TextMessage queuedMessage = this.chatManager.mMessageMap.get(sentMsgId);
            if (queuedMessage == null) {
                JeLog.d(ChatManager.TAG, "Recv a sent message, but can't find in message queue");
                return;
            }
            
            // update status
            queuedMessage.setSendState(TextMessage.SENT);
            
            // update db
            this.chatManager.updateMessage(queuedMessage);
            
            // notification
            this.chatManager.fireSentListeners(queuedMessage);
        }
    }

    @Override
    public void processRichMessage(Chat chat, Message message,
            ChatExtension chatExtension, boolean notifyListeners) {
        // A rich message whose extension Smack already parsed goes to the overload that takes it,
        // with the caller's notifyListeners flag.
        this.chatManager.handleSessionMessage(message, chatExtension, notifyListeners);
    }
}
