/*
 * Empty stub for custom non-text messages, with one callback for a NonTextMessage and one for a
 * NewsMessage; subclasses override the one they handle.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.NewsMessage;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.service.aidl.INonTextMessageListener;

/**
 * 自定义消息相关的监听器
 *
 */
public class NonTextMessageListener extends INonTextMessageListener.Stub {

    @Override
    public void onProcessNonTextMessage(NonTextMessage tm) {
    }

    @Override
    public void onProcessNewsMessage(NewsMessage newsMessage) {
    }
}
