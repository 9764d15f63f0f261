/*
 * Records one friend request (who sent it, to whom, its status string and last change time) plus a
 * checked flag, as a Parcelable. The Parcel constructor reads the five fields in the order
 * writeToParcel writes them, with the boolean sent as a single byte.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendApply implements Parcelable {

	/**
	 * Status strings meant for applyStatus; setApplyStatus stores any string without checking it
	 * against these.
	 */
	public static String STATUS_APPLYING = "applying";
	public static String STATUS_ACCEPT = "accept";
	public static String STATUS_REFUSE = "refuse";
	public static String STATUS_ALL = "all";

	private String from;
	private String to;
	private String applyStatus;
	private String modificationTime;
	private boolean isChecked;

	public FriendApply() {
	}

	public FriendApply(String from, String to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * Used by CREATOR; the flag byte reads as true for any nonzero value.
	 */
	protected FriendApply(Parcel in) {
		from = in.readString();
		to = in.readString();
		applyStatus = in.readString();
		modificationTime = in.readString();
		isChecked = in.readByte() != 0;
	}

	public String getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getModificationTime() {
		return modificationTime;
	}

	public void setModificationTime(String modificationTime) {
		this.modificationTime = modificationTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(from);
		dest.writeString(to);
		dest.writeString(applyStatus);
		dest.writeString(modificationTime);
		// Written as one byte, 1 or 0, to match the readByte in the Parcel constructor.
		dest.writeByte((byte) (isChecked ? 1 : 0));
	}


	public static final Creator<FriendApply> CREATOR = new Creator<FriendApply>() {
		@Override
		public FriendApply createFromParcel(Parcel in) {
			return new FriendApply(in);
		}

		@Override
		public FriendApply[] newArray(int size) {
			return new FriendApply[size];
		}
	};
}
