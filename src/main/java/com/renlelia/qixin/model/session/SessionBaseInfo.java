/*
 * Mutable holder for one chat session's listing data: participant and chat-room names, last
 * message, timestamp, send state, unread flags and counts, avatar URL, member count, and four
 * spare text slots. All fields are public and have no checks or defaults beyond Java's zero and
 * null, so callers fill and read them directly. Fields marked @Deprecated stay in place and are
 * still printed by toString.
 */
package com.renlelia.qixin.model.session;

public class SessionBaseInfo {
	public long rowId;
	public String participant;
	public String participantName;
	public String chatRoomName;
	public String lastMessage;
	public String timeStamp;
	@Deprecated
	public int isUnread;
	public String senderName;
	@Deprecated
	public String lastMessageOwner;
	public int sendState;
	public int mimeType;
	public int priority;
	@Deprecated
	public int showSessionFlag;
	public String sessionId;
	public int unreadFlag;
	public String avatarUrl;

	public int memberCount;
	public int remindmeFlag;
	public String existChatroom;
	public String existTenement;
	public String tenementName;
	@Deprecated
	public int isPresenced;
	@Deprecated
	public int publicAccountStatus;
	@Deprecated
	public int contactStatus;
	public int contactSex;
	public String personalName;
	public int unreadMsgCount;
	public String extraText1;
	public String extraText2;
	public String extraText3;
	public String extraText4;
    @Override
    public String toString() {
        // Builds a one-line debug string. Its labels use an m prefix that differs from the field
        // names, and extraText1 to extraText4 are not part of it. Most string values are wrapped
        // in single quotes, while sessionId is printed bare.
        return "SessionBaseInfo{" +
                "mRowId='" + rowId + '\'' +
                ", mParticipant='" + participant + '\'' +
                ", mParticipantName='" + participantName + '\'' +
                ", mChatRoomName='" + chatRoomName + '\'' +
                ", mLastMessage='" + lastMessage + '\'' +
                ", mTimeStamp='" + timeStamp + '\'' +
                ", mIsUnRead=" + isUnread +
                ", mSenderName='" + senderName + '\'' +
                ", mLastmessageOwner='" + lastMessageOwner + '\'' +
                ", mSendState=" + sendState +
                ", mMimeType=" + mimeType +
                ", mPriority=" + priority +
                ", mShowSessionFlag=" + showSessionFlag +
                ", mSessionId=" + sessionId +
                ", mUnreadFlag=" + unreadFlag +
                ", mAvatarUrl='" + avatarUrl + '\'' +
                ", mMemberCount=" + memberCount +
                ", mRemindmeFlag=" + remindmeFlag +
                ", mExistChatroom='" + existChatroom + '\'' +
                ", mExistTenement='" + existTenement + '\'' +
                ", mTenementName='" + tenementName + '\'' +
                ", mIsPresenced=" + isPresenced +
                ", mPublicAccountStatus=" + publicAccountStatus +
                ", mContactStatus=" + contactStatus +
                ", mContactSex=" + contactSex +
                ", mPersonalname='" + personalName + '\'' +
                ", mUnreadMsgCount='" + unreadMsgCount + '\'' +
                '}';
    }
}
