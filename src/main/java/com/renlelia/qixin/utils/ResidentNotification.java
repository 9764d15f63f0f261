/*
 * Collects unread-message data and bit flags for the app's ongoing notification and turns them
 * into its display strings. setMessageInfo records the counts, last sender and text, and sets bit
 * 4096 when all four are present. The other setters OR in their own bits until clearFlags resets
 * them. buildNotificationTexts returns null unless bit 4096 is set; otherwise it returns content,
 * account and ticker text chosen by the show-message-content preference.
 */
package com.renlelia.qixin.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renlelia.xyjt.R;

public class ResidentNotification {
    /**
     * -1 until setMessageInfo is called.
     */
    private int chatCount = -1;
    private int msgCount = -1;
    private String lastSender = null;
    private String lastMessage = null;
    private int flags = 0;

    public void setMessageInfo(int chatCount, int msgCount, String lastSender, String lastMessage) {

        boolean hasMessageInfo = chatCount > 0 && msgCount > 0
                && !TextUtils.isEmpty(lastSender) && !TextUtils.isEmpty(lastMessage);
        // The flag is only ever ORed in, so a later call with incomplete info leaves 4096 set
        // while still overwriting the fields; only clearFlags removes the bit.
        flags |= hasMessageInfo ? 4096 : 0;

        this.chatCount = chatCount;
        this.msgCount = msgCount;
        this.lastSender = lastSender;
        this.lastMessage = lastMessage;
    }

    public void setCountFlag() {
        flags |= 1;
    }

    public void clearFlags() {
        flags = 0;
    }

    public void setSilentFlag() {
        flags |= 0x100;
    }

    public void setNewMessageFlag() {
        flags |= 0x10;
    }

    public int getFlags() {
        return flags;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public String[] buildNotificationTexts(Context context) {
        int MASK = 0x111;
        // The mask already supplies bits 0x1, 0x10 and 0x100, so the result equals 4369 (0x1111)
        // exactly when bit 4096 is set. For example, flags 0x10 gives 0x111 and returns null,
        // while flags 0x1010 gives 0x1111 and builds the texts.
        if ((flags | MASK) != 4369) {
            return null;
        }

        String account = context.getString(R.string.app_name);
        String title = context.getString(R.string.app_name) + context.getString(R.string.resident_notification_isrunning);
        String content, tickerText;
        if (PreferenceStore.isShowMsgContent(context)) {
            content = String.format(context.getString(R.string.resident_notification_msg_quick), lastSender, lastMessage);
            // With several chats the ticker summarizes chatCount and msgCount; with one chat the
            // sender becomes the account text and the message itself becomes the ticker.
            if (chatCount > 1) {
                tickerText = String.format(context.getString(R.string.resident_notification_msg_tips), chatCount, msgCount);
            } else {
                account = lastSender;
                tickerText = lastMessage;
            }
        } else {
            account = context.getString(R.string.app_name);
            content = String.format(context.getString(R.string.resident_notification_msg_count), msgCount);
            tickerText = String.format(context.getString(R.string.resident_notification_msg_count), msgCount);
        }
        String[] texts = new String[3];
        texts[0] = content;
        texts[1] = account;
        texts[2] = tickerText;

        return texts;
    }
}
