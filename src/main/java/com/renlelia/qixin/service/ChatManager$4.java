/*
 * Orders send-queue entries by packet id using the same length-then-text rule as ChatManager$3.
 * The shortest id, and among equal lengths the lowest, comes first.
 */
package com.renlelia.qixin.service;

import java.util.Comparator;
import java.util.Map;

class ChatManager$4 implements Comparator<Map.Entry<String, TextMessage>> {
    
    final ChatManager chatManager;

    ChatManager$4(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public int compare(Map.Entry<String, TextMessage> o1, Map.Entry<String, TextMessage> o2) {
        return ChatManager$3.comparePacketIds(o1.getKey(), o2.getKey());
    }
}
