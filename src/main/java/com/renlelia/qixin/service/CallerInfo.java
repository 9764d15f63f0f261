/*
 * Carries one call's details (peer jid, date, number, name, cid, mute and speaker state, call
 * time) across process boundaries as a Parcelable. writeToParcel and the Parcel constructor must
 * handle fields in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CallerInfo implements Parcelable{
	private static String TAG = CallerInfo.class.getSimpleName();
	
	private String mCallJid;
	private String mCallDate;
	private String mCallNum;
	private String mCallName;
	private boolean isSpeakerOn;
	private boolean isMute;
	private long mCallTime;
	
	/**
	 * Stays -1 until setCid is called; it is parceled, so an unset value still arrives as -1 on
	 * the receiving side.
	 */
	private int mCid = -1;
	
	public CallerInfo(){
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; mCallTime is not in the parcel,
	 * so a copy made here starts with 0.
	 */
	public CallerInfo(Parcel p) {
		mCallJid = p.readString();
		mCallDate = p.readString();
		mCallNum = p.readString();
		mCallName = p.readString();
		mCid = p.readInt();
		// Each flag travels as a one-element array, and Android's readBooleanArray throws when the
		// array length differs from the written length, so the size must stay 1.
		boolean[] mute = new boolean[1];
		p.readBooleanArray(mute);
		isMute = mute[0];
		boolean[] speakerOn = new boolean[1];
		p.readBooleanArray(speakerOn);
		isSpeakerOn = speakerOn[0];
	}
	


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCallJid);
		dest.writeString(mCallDate);
		dest.writeString(mCallNum);
		dest.writeString(mCallName);
		dest.writeInt(mCid);
		dest.writeBooleanArray(new boolean[]{isMute});
		dest.writeBooleanArray(new boolean[]{isSpeakerOn});
	}
	
	public static final Parcelable.Creator<CallerInfo> CREATOR = new Parcelable.Creator<CallerInfo>() {

		@Override
		public CallerInfo createFromParcel(Parcel source) {
			return new CallerInfo(source);
		}

		@Override
		public CallerInfo[] newArray(int size) {
			return new CallerInfo[size];
		}
	};

	public String getCallJid() {
		return mCallJid;
	}


	public void setCallJid(String callJid) {
		this.mCallJid = callJid;
	}


	public String getCallDate() {
		return mCallDate;
	}


	public void setCallDate(String callDate) {
		this.mCallDate = callDate;
	}


	public String getCallNum() {
		return mCallNum;
	}


	public void setCallNum(String callNum) {
		this.mCallNum = callNum;
	}


	public String getCallName() {
		return mCallName;
	}


	public void setCallName(String callName) {
		this.mCallName = callName;
	}


	public boolean isSpeakerOn() {
		return isSpeakerOn;
	}


	public void setIsSpeakerOn(boolean isSpeakerOn) {
		this.isSpeakerOn = isSpeakerOn;
	}
	
	
	public boolean isMute() {
		return isMute;
	}


	public void setIsMute(boolean isMute) {
		this.isMute = isMute;
	}


	public long getCallTime() {
		return mCallTime;
	}


	public void setCallTime(long callTime) {
		this.mCallTime = callTime;
	}
	
	public int getCid() {
		return mCid;
	}


	public void setCid(int cid) {
		this.mCid = cid;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
