package com.renlelia.qixin.service;

import java.util.Comparator;
import java.util.Map;

class ChatManager$3 implements Comparator<Map.Entry<String, TextMessage>> {
    
    final ChatManager chatManager;

    ChatManager$3(ChatManager chatManager_) {
        this.chatManager = chatManager_;
    }

    @Override
    public int compare(Map.Entry<String, TextMessage> o1, Map.Entry<String, TextMessage> o2) {
        // Lexicographic order of packet-ID keys: ids that differ only in a trailing counter sort
        // as "x-10" before "x-9".
        return o1.getKey().compareTo(o2.getKey());
    }
}
