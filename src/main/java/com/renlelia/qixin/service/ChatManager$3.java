package com.renlelia.qixin.service;

import java.util.Comparator;
import java.util.Map;

class ChatManager$3 implements Comparator<Map.Entry<String, TextMessage>> {
    
    final ChatManager chatManager;

    ChatManager$3(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public int compare(Map.Entry<String, TextMessage> o1, Map.Entry<String, TextMessage> o2) {
        return comparePacketIds(o1.getKey(), o2.getKey());
    }

    /** Packet ids are one prefix and a counter, so they compare by length first: "x-9" sorts before "x-10". */
    static int comparePacketIds(String left, String right) {
        return (left.length() != right.length())
                ? Integer.compare(left.length(), right.length())
                : left.compareTo(right);
    }
}
