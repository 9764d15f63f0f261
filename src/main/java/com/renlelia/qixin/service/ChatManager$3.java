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
        // Packet ids are one prefix and a counter, so they compare by length first: "x-9" sorts
        // before "x-10".
        return (o1.getKey().length() != o2.getKey().length())
                ? Integer.compare(o1.getKey().length(), o2.getKey().length())
                : o1.getKey().compareTo(o2.getKey());
    }
}
