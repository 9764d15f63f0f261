/*
 * Holds one outgoing or incoming chat text message, plus the delivery-tracking state a sender
 * updates while the message is in flight. The sender ID, name, body, participant and inherited
 * identity fields are carried across process boundaries through Parcelable. The send state,
 * remaining send count, elapsed time and reconnect flag are only kept in memory. Accessors for
 * that delivery state are synchronized on the message, so threads that retry, time out or
 * acknowledge the same message see consistent values.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

/**
 * 文本消息
 * 
 */
public class TextMessage extends BaseMessage implements Parcelable {
	protected static final String TAG = "TextMessage";

	/**
	 * Rebuilds a message through the private Parcel constructor, so the read order there must
	 * match writeToParcel.
	 */
	public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
		public TextMessage createFromParcel(Parcel in) {
			return new TextMessage(in);
		}

		public TextMessage[] newArray(int size) {
			return new TextMessage[size];
		}
	};
	// 发送状态
	
	// 正在发送
	public static final int SENDING = 1;
	// 已经发送
	public static final int SENT = 2;
	// 收到服务器ACK
	public static final int ACKED = 3;
	// 发送超时
	public static final int TIMEOUT = 4;
	// 发送失败
	public static final int SENDING_ERROR = 5;
	// 已发送后又收到发送失败
	public static final int SENT_ERROR = 6;

	// 剩余发送次数，每发一次，减1
	private int remainSendCount = 3;
	// 消息发送耗费的时间
	private long expendTime = 0;
	// 标识是否重连过...
	private boolean hasReconn = false;
	
	private String participant;
	private String senderId;
	private String senderName;
	private String body;
	private Message smackMessage;
	/**
	 * Expected to hold one of SENDING through SENT_ERROR; it stays 0, which matches none of them,
	 * until setSendState is called.
	 */
	private int sendState;

	public Message getSmackMessage() {
		return smackMessage;
	}

	public void setSmackMessage(Message message) {
		this.smackMessage = message;
	}

	public String getParticipant() {
		return participant;
	}

	public void setParticipant(String participant) {
		this.participant = participant;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	// 获取发送状态
	synchronized public int getSendState() {
		return sendState;
	}

	// 设置发送状态
	synchronized public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	// 获取剩余发送次数
	synchronized public int getRemainSendCount() {
		return remainSendCount;
	}

	// 设置剩余发送次数
	synchronized public void setRemainSendCount(int remainSendCount) {
		this.remainSendCount = remainSendCount;
	}

	// 减少剩余发送次数
	synchronized public void descRemainSendCount() {
		// The decrement runs under the object lock, so two concurrent retries cannot lose a count:
		// 3 becomes 2, then 1, then 0. No lower bound is enforced.
		this.remainSendCount--;
	}

	// 获取已经发送耗费的时间
	synchronized public long getExpendTime() {
		return expendTime;
	}

	// 设置已经发送耗费的时间
	synchronized public void setExpendTime(long time) {
		this.expendTime = time;
	}

	synchronized public boolean getReconn() {
		return hasReconn;
	}

	synchronized public void setReconn(boolean hasReconn) {
		this.hasReconn = hasReconn;
	}
	
	/**
	 * Only the inherited bid is set; every other field keeps its default until a setter is called.
	 */
	public TextMessage(String bid) {
		this.bid = bid;
	}
	/**
	 * Fields are read in exactly the order writeToParcel writes them. Reordering either side
	 * silently swaps strings between fields.
	 */
	private TextMessage(Parcel in) {
		this.participant = in.readString();
		this.senderId = in.readString();
		this.senderName = in.readString();
		this.body = in.readString();
		this.bid = in.readString();
		this.timeStamp = new Date(in.readLong());
		// Sized to the two flags written as one array, isLocal first and isError second.
		boolean[] temp = new boolean[2];
		in.readBooleanArray(temp);
		this.isLocal = temp[0];
		this.isError = temp[1];
	}

	public int describeContents(){
		return 0;
	}

	/**
	 * The send state, remaining count, elapsed time, reconnect flag and smackMessage are not
	 * written. A copy read back has sendState 0 and remainSendCount 3.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(participant);
		dest.writeString(senderId);
		dest.writeString(senderName);
		dest.writeString(body);
		dest.writeString(bid);
		// timeStamp must be non-null here, since getTime is called on it directly.
		dest.writeLong(this.timeStamp.getTime());
		dest.writeBooleanArray(new boolean[] { isLocal, isError });
	}

}
