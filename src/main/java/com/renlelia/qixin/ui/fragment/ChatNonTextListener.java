/*
 * Relays non-text messages and news messages to ChatFragment by posting a ChatNonTextTask or a
 * ChatNewsTask to its handler. Each message is then added through onMessageArrived on that
 * handler's thread.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.NewsMessage;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.listener.NonTextMessageListener;

class ChatNonTextListener extends NonTextMessageListener {
    final ChatFragment fragment;
    ChatNonTextListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProcessNonTextMessage(NonTextMessage msg) {
        // 非文本消息，比如说文件
        fragment.handler.post(new ChatNonTextTask(this,msg));

    }

    @Override
    public void onProcessNewsMessage(NewsMessage msg) {
        // 新闻消息
        fragment.handler.post(new ChatNewsTask(this,msg));
    }
}
