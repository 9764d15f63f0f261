/*
 * A system notification message that can be passed between processes as a Parcelable. It holds a
 * system message id, group and operator jids, sender, body, content and a timestamp, next to the
 * bid field from BaseMessage. The public constructors always give the message an id, either the
 * one passed in or "system_" plus a value from DeviceIdUtils.generateId(), and store the same
 * value in both bid and the system message id. The parcel form carries only the id, group jid,
 * operator jid and body.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renlelia.qixin.utils.DeviceIdUtils;

import java.util.Date;

public class SystemMessage extends BaseMessage implements Parcelable {
    private static final String TAG = SystemMessage.class.getSimpleName();
    /**
     * Prefix put before generated ids. It is public and not final, so changing it alters every id
     * generated afterwards.
     */
    public static String SYS_MSG_PREFIX = "system_";
    public static int _id = 0;

    private String mSystemMsgId;
    private String mGroupJid;
    private String mOperatorJid;
    private String mSender;
    private String mBody;
    private String mContent;
    private Date mTimeStamp;

    /**
     * Rebuilds instances through the private Parcel constructor, which is the only path that reads
     * the parcel layout.
     */
    public static final Parcelable.Creator<SystemMessage> CREATOR = new Parcelable.Creator<SystemMessage>() {
        @Override
        public SystemMessage createFromParcel(Parcel source) {
            return new SystemMessage(source);
        }

        @Override
        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };

    /**
     * Reads the four strings in the same order writeToParcel writes them. A new parcel field must
     * be added at the same position in both methods. This path leaves bid, sender, content and
     * timestamp unset.
     */
    private SystemMessage(Parcel source) {
        mSystemMsgId = source.readString();
        mGroupJid = source.readString();
        mOperatorJid = source.readString();
        mBody = source.readString();
    }

    /**
     * The write order here fixes the layout that SystemMessage(Parcel) reads back.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSystemMsgId);
        dest.writeString(mGroupJid);
        dest.writeString(mOperatorJid);
        dest.writeString(mBody);
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Get System Msg Id.
     */
    public String getSysMsgId() {
        return mSystemMsgId;
    }

    /**
     * Set System Msg Id.
     * @param sysMsgId system msg id
     */
    public void setSysMsgId(String sysMsgId) {
        this.mSystemMsgId = sysMsgId;
    }

    /**
     * Get Group Jid.
     * @return group jid
     */
    public String getGroupJid() {
        return mGroupJid;
    }

    /**
     * Set Group Jid.
     * @param groupJid group jid
     */
    public void setGroupJid(String groupJid) {
        this.mGroupJid = groupJid;
    }

    /**
     * Get Operator Jid.
     */
    public String getOperatorJid() {
        return mOperatorJid;
    }

    /**
     * Set Operator Jid.
     */
    public void setOperatorJid(String operatorJid) {
        this.mOperatorJid = operatorJid;
    }

    /**
     * Get Sender.
     */
    public String getSender() {
        return mSender;
    }

    /**
     * Set Sender.
     */
    public void setSender(String sender) {
        this.mSender = sender;
    }

    /**
     * Get Body.
     */
    public String getBody() {
        return mBody;
    }

    /**
     * Set Body.
     */
    public void setBody(String body) {
        this.mBody = body;
    }

    /**
     * Get Content.
     */
    public String getContent() {
        return mContent;
    }

    /**
     * Set Content.
     */
    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * Overrides the BaseMessage accessor so the timestamp is kept in this class's own field.
     */
    @Override
    public Date getTimeStamp() {
        return mTimeStamp;
    }

    @Override
    public void setTimeStamp(Date timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * Constructor with a specific bid; an empty bid gets a generated one.
     */
    public SystemMessage(String bid) {
        // TextUtils.isEmpty covers both null and "". For example, "abc" makes bid and the system
        // message id both "abc", while null or "" makes both "system_" plus a generated id.
        if (TextUtils.isEmpty(bid)) {
            this.bid = SYS_MSG_PREFIX + DeviceIdUtils.generateId();
            this.mSystemMsgId = this.bid;
        } else {
            this.bid = bid;
            this.mSystemMsgId = bid;
        }
    }

    /**
     * Default constructor with a generated bid.
     */
    public SystemMessage() {
        // Same id scheme as the empty-bid case of the other constructor.
        this.bid = SYS_MSG_PREFIX + DeviceIdUtils.generateId();
        this.mSystemMsgId = this.bid;
    }
}
