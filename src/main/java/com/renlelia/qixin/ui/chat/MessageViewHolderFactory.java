/*
 * Maps a message view type bit mask to an inflated item layout and a matching view holder for the
 * chat list. Send and receive variants share a holder class but use different layouts, and every
 * holder except the system and news ones also receives the type.
 */
package com.renlelia.qixin.ui.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.xyjt.R;

public class MessageViewHolderFactory {

    /**
     * Bits are tested in a fixed order and the first match wins: type 0x101 gives a system holder,
     * and 0x12 gives a received text holder because 0x2 is tested before 0x10. A type with none of
     * the ten bits, such as 0 or 0x400, inflates nothing and returns null. Inflation passes
     * attachToRoot as false, so the parent's layout params apply without the view being added to
     * it.
     */
    public static BaseMessageViewHolder createViewHolder(ViewGroup parent, int type) {
        BaseMessageViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 0x100 is tested before every send and receive bit, so a system flag overrides any other
        // bit that is set.
        if ((type & 0x100) != 0) {// 系统消息
            view = inflater.inflate(R.layout.chat_sysmsg_item, parent, false);
            viewHolder = new SystemMessageViewHolder(view);
        } else if ((type & 0x1) != 0) {// 文本消息
            view = inflater.inflate(R.layout.chat_send_text_item, parent, false);
            viewHolder = new TextMessageViewHolder(view, type);
        } else if ((type & 0x2) != 0) {// 文本消息
            view = inflater.inflate(R.layout.chat_recv_text_item, parent, false);
            viewHolder = new TextMessageViewHolder(view, type);
        } else if ((type & 0x4) != 0) {// 图片消息
            view = inflater.inflate(R.layout.chat_send_mime_image_item, parent, false);
            viewHolder = new ImageMessageViewHolder(view, type);
        } else if ((type & 0x8) != 0) {// 图片消息
            view = inflater.inflate(R.layout.chat_recv_mime_image_item, parent, false);
            viewHolder = new ImageMessageViewHolder(view, type);
        } else if ((type & 0x10) != 0) {// 语音消息
            view = inflater.inflate(R.layout.chat_send_mime_voice_item, parent, false);
            viewHolder = new VoiceMessageViewHolder(view, type);
        } else if ((type & 0x20) != 0) {// 语音消息
            view = inflater.inflate(R.layout.chat_recv_mime_voice_item, parent, false);
            viewHolder = new VoiceMessageViewHolder(view, type);
        } else if ((type & 0x40) != 0) {// 普通文件
            view = inflater.inflate(R.layout.chat_send_file_item, parent, false);
            viewHolder = new FileMessageViewHolder(view, type);
        } else if ((type & 0x80) != 0) {// 普通文件
            view = inflater.inflate(R.layout.chat_recv_file_item, parent, false);
            viewHolder = new FileMessageViewHolder(view, type);
        } else if ((type & 0x200) != 0) {// 新闻消息
            // The news bit 0x200 is tested last, so it takes effect only when no other listed bit
            // is set.
            view = inflater.inflate(R.layout.chat_news_msg_item, parent, false);
            viewHolder = new NewsMessageViewHolder(view);
        }
        return viewHolder;
    }
}
