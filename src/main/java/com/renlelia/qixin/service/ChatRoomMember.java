/*
 * Holds one member of a chat room, its room jid, member jid, display name and an int role, and
 * moves it across processes as a Parcelable; ChatRoom parcels lists of these.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatRoomMember implements Parcelable{
	private String mChatRoomJid;
	private String mMemberJid;
	private String mMemberName;
	
	/**
	 * Plain int with no checks; 0 until setRole is called.
	 */
	private int mRole;
	
	public ChatRoomMember() {
		
	}
	
	public String getChatRoomJid() {
		return mChatRoomJid;
	}
	public void setChatRoomJid(String chatRoomJid) {
		this.mChatRoomJid = chatRoomJid;
	}
	
	public String getMemberJid() {
		return mMemberJid;
	}
	public void setMemberJid(String memberJid) {
		this.mMemberJid = memberJid;
	}
	public void setRole(int role) {
		this.mRole = role;
	}
	
	public int getRole() {
		return mRole;
	}
	public String getMemberName() {
		return mMemberName;
	}
	public void setMemberName(String memberName) {
		this.mMemberName = memberName;
	}
	
	/**
	 * Package-private and used through CREATOR; reads the three strings and the role in the order
	 * writeToParcel writes them, so the two must change together.
	 */
	ChatRoomMember(Parcel p) {
		mChatRoomJid = p.readString();
		mMemberJid = p.readString();
		mMemberName = p.readString();
		mRole = p.readInt();
	}
	
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mChatRoomJid);
		dest.writeString(mMemberJid);
		dest.writeString(mMemberName);
		dest.writeInt(mRole);
	}
	
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ChatRoomMember> CREATOR = new Parcelable.Creator<ChatRoomMember>() {

		public ChatRoomMember createFromParcel(Parcel in) {
			return new ChatRoomMember(in);
		}

		public ChatRoomMember[] newArray(int size) {
			return new ChatRoomMember[size];
		}
	};
}
