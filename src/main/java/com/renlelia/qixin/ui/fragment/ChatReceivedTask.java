/*
 * Runnable that ChatMessageListener posts when a text message is received; on the handler's thread
 * it passes the message to onMessageArrived.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.TextMessage;

class ChatReceivedTask implements Runnable {
    final ChatMessageListener listener;
    final TextMessage message;
    ChatReceivedTask(ChatMessageListener listener, TextMessage message) {
      this.listener = listener;
      this.message = message;
    }
    @Override
    public void run() {
        listener.fragment.onMessageArrived(message);
    }
  }
