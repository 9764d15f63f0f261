package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.NewsMessage;
import com.renlelia.qixin.service.NonTextMessage;

/**
 * Told about the non-text and news messages of one chat.
 */
interface INonTextMessageListener {
    void onProcessNonTextMessage(in NonTextMessage tm);
    void onProcessNewsMessage(in NewsMessage newsMessage);
}
