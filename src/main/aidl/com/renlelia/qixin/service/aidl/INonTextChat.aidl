package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.NonTextImage;
import com.renlelia.qixin.service.NonTextMessage;

/**
 * Image, voice, file and news messages of one chat.
 */
interface INonTextChat {
    void addMessageListener(INonTextMessageListener listener);
    void removeMessageListener(INonTextMessageListener listener);
    void forwardImageMessage(in NonTextMessage message);
    void sendImageMessage(String filepath, boolean highQuality);
    void forwardVoiceMessage(in NonTextMessage message);
    void sendVoiceMessage(String filepath, long voiceLength);
    void forwardFileMessage(in NonTextMessage message);
    NonTextMessage getMessage(String bid);
    void recvMimeFile(String bid);
    void resumeRecvMimeImage(String bid);
    void delMessages();
    void delMessageById(String bid, String participant);
    void delNewsById(String bid, String participant);
    void cancel(String bid);
    String asynDownload(in NonTextImage nonTextImage, int type);
}
