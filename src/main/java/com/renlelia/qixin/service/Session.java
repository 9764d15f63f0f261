package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天会话实体类.
 */
public class Session implements Parcelable {

    /**
     * 消息发送中
     */
    public static final int SENDING = 0x00000001;

    /**
     * 消息发送失败,请求服务器ack应答或者本地资源没有下载到本地.
     */
    public static final int ACK_OR_RECV = 0x00000002;

    /** 消息发送超时  */
    public static final int TIMEOUT = 0x00000003;
    
    /**
     * 文本类型
     */
    public static final int MIME_TEXT = 0x00000001;

    /**
     * 图片类型.
     */
    public static final int MIME_IMAGE = 0x00000002;

    /**
     * 音频类型.
     */
    public static final int MIME_VOICE = 0x00000003;

    /**
     * 文件类型.
     */
    public static final int MIME_FILE = 0x00000004;

    /**
     * 通知类型
     */
    public static final int MIME_ORG_UPDATE = 0x00000005;

    /**
     * 提醒我类型.
     */
    public static final int MIME_MSG_REMIND = 0x00000006;

    /**
     * 关联账号验证类型.
     */
    public static final int MIME_VERIFICATION_REMIND = 0x00000007;

    /**
     * 系统提醒类型
     */
    public static final int MIME_SYSTEM_REMIND = 0x00000008;

    /**
     * 号外类型.
     */
    public static final int MIME_NEWS = 0x00000009;

    /**
     * 一级分组临时session的id.
     */
    public static final String TENEMENT_ID = "tenement_message";

    /**
     * 关联账号验证会话ID
     */
    public static final String VERIFICATION_ID = "verfication_message";

    /**
     * 系统会话ID.
     */
    public static final String SYSTEM_ID = "system_message";

    /** 参与人jid */
    private String    participant;

    /** 发送者jid */
    private String    senderId = "";
    
    /** 最后一条消息 */
    private String    lastMessage;

    /** 最后一条消息时间. */
    private Date      timeStamp;

    /** 未读消息数. */
    private int       unRead;

    /**
     * Cleared by empty() together with the unread count. Unlike senderId, it is parceled.
     */
    private int       remindMeFlag;
    
    /** 消息类型，例如 MIME_TEXT */
    private int       mimetype;

    /** 参与人姓名 */
    private String    participantName;

    /** 发送人企信号或真实姓名 */
    private String    lastMessageOwner;

    /** 群成员个数. */
    private int       memberCount;

    /**
     * 消息状态:SENDING,ACK_OR_RECV,TIMEOUT
     */
    private int       sendState;

    /**
     * 会话id
     */
    private String    sessionId;

    /**
     * Not written to the parcel, so it is null in any copy made through CREATOR.
     */
    private String    from;

    /** 排序优先级. */
    private int       priority;

    /** 是否显示在session中. */
    private int        showSessionFlag;

    /** 置顶标志 */
    private String topStamp = "";

    /**
     *   构造函数.
     *
     * @param participant the participant
     */
    public Session(String participant) {
        // Stored as a bare JID, so a resource part is dropped: "user@host/res" becomes
        // "user@host".
        this.participant = StringUtils.parseBareAddress(participant);
        // The time starts at construction until a message sets it.
        this.timeStamp = new Date();
    }

    /**
     * Reads must follow the exact order of writeToParcel. senderId and from are not parceled, so a
     * copy has senderId "" and from null.
     */
    private Session(Parcel source) {
        this.participant = source.readString();
        this.sessionId = source.readString();
        // mimetype holds the MIME_* values and sendState holds SENDING, ACK_OR_RECV or TIMEOUT.
        // Both sets start at 1, so 0 means the field was never set.
        this.mimetype = source.readInt();
        this.lastMessage = source.readString();
        this.timeStamp = new Date(source.readLong());
        this.unRead = source.readInt();
        this.participantName = source.readString();
        this.lastMessageOwner = source.readString();
        this.sendState = source.readInt();
        this.memberCount = source.readInt();
        this.remindMeFlag = source.readInt();
        this.priority = source.readInt();
        this.showSessionFlag = source.readInt();
        // Comes back null if null was written, even though the field defaults to "".
        this.topStamp = source.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(participant);
        dest.writeString(sessionId);
        dest.writeInt(mimetype);
        dest.writeString(lastMessage);
        // timeStamp must be non-null here. empty() sets it to null, so an emptied session needs a
        // new time stamp before it is parceled.
        dest.writeLong(timeStamp.getTime());
        dest.writeInt(unRead);
        dest.writeString(participantName);
        dest.writeString(lastMessageOwner);
        dest.writeInt(sendState);
        dest.writeInt(memberCount);
        dest.writeInt(remindMeFlag);
        dest.writeInt(priority);
        dest.writeInt(showSessionFlag);
        dest.writeString(topStamp);
    }

    public String getLastMessageOwner() {
        return lastMessageOwner;
    }

    public void setLastMessageOwner(String lstnme) {
        this.lastMessageOwner = lstnme;
    }

    /**
     * Gets the sender id.
     *
     * @return the sender id
     */
    public String getSenderId() {
        return senderId;
    }

    /**
     * Sets the sender id.
     *
     * @param senderId the new sender id
     */
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * Gets the sessionid.
     *
     * @return the sessionid
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sets the sessionid.
     *
     * @param id the new sessionid
     */
    public void setSessionId(String id) {
        this.sessionId = id;
    }

    /**
     * Gets the send_state.
     *
     * @return the send_state
     */
    public int getSendState() {
        return sendState;
    }

    /**
     * Sets the send_state.
     *
     * @param sendState the new send_state
     */
    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    /**
     * Gets the participant.
     *
     * @return the participant
     */
    public String getParticipant() {
        return participant;
    }

    /**
     * Gets the mimetype.
     *
     * @return the mimetype
     */
    public int getMimeType() {
        return mimetype;
    }

    /**
     * Sets the mimetype.
     *
     * @param mimetype the new mimetype
     */
    public void setMimeType(int mimetype) {
        this.mimetype = mimetype;
    }

    /**
     * Gets the last message.
     *
     * @return the last message
     */
    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * Sets the last message.
     *
     * @param lastMessage the new last message
     */
    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Gets the time stamp.
     *
     * @return the time stamp
     */
    public Date getTimeStamp() {
        return timeStamp;
    }

    /**
     * Sets the time stamp.
     *
     * @param timeStamp the new time stamp
     */
    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Gets the un read.
     *
     * @return the un read
     */
    public int getUnRead() {
        return unRead;
    }

    /**
     * Sets the un read.
     *
     * @param unRead the un read
     */
    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    /**
     * Gets the member count.
     *
     * @return the member count
     */
    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Sets the member count.
     *
     * @param memberCount the new member count
     */
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * Clear unread count.
     */
    public void deleteUnRead() {
        // Resets only the unread count. empty() also clears the last message and its time.
        unRead = 0;
    }

    /**
     * Gets the participant name.
     *
     * @return the participantName
     */
    public String getParticipantName() {
        return participantName;
    }

    /**
     * Sets the participant name.
     *
     * @param participantName the participantName to set
     */
    public void setParticipantName(String participantName) {
        this.participantName = participantName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
    
    public int getRemindMeFlag() {
        return remindMeFlag;
    }

    public void setRemindMeFlag(int remindMeFlag) {
        this.remindMeFlag = remindMeFlag;
    }

    /**
     * Gets the priority.
     *
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Sets the priority.
     *
     * @param priority the new priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Gets the show session flag.
     *
     * @return the showSessionFlag
     */
    public int getShowSessionFlag() {
        return showSessionFlag;
    }

    /**
     * Sets the show session flag.
     *
     * @param showSessionFlag the showSessionFlag to set
     */
    public void setShowSessionFlag(int showSessionFlag) {
        this.showSessionFlag = showSessionFlag;
    }



    /**
     * Gets the top stamp.
     *
     * @return the topStamp
     */
    public String getTopStamp() {
        return topStamp;
    }

    /**
     * Sets the top stamp.
     *
     * @param topStamp the new top stamp
     */
    public void setTopStamp(String topStamp) {
        this.topStamp = topStamp;
    }

    /**
     * 清除掉session中包括未读在内的所有信息.
     */
    public void empty() {
        // Clears only the last message, its time, the unread count, the remind flag and the
        // priority. participant, sessionId, the names, mimetype, sendState, memberCount,
        // showSessionFlag and topStamp are kept.
        this.lastMessage = null; // 最后一条消息
        this.timeStamp = null; // 最后一条消息时间.
        this.unRead = 0; // 未读消息数.
        this.remindMeFlag = 0; // 提醒我标志位
        this.priority = 0;
    }

    /**
     * Required by Parcelable. createFromParcel rebuilds the session through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {

        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
