/*
 * Callbacks for the outcome of sending a BaseMessage, each given an identifier string together
 * with the message.
 */
package com.renlelia.qixin.ui.dialog;

import com.renlelia.qixin.service.BaseMessage;

public interface MessageListener2
{
    public void onMessageSent(String identifier, BaseMessage message);

    public void onMessageFailed(String identifier, BaseMessage message);
}
