/*
 * A Parcelable contact record keyed by a JID. It carries a display name, pinyin forms, phone
 * number, group, selection flags and a relationship code, but equals and hashCode compare the JID
 * alone. A parcel carries seven strings and two booleans in a fixed order, and toUri rebuilds an
 * xmpp: URI from the stored JID.
 */
package com.renlelia.qixin.service;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.util.StringUtils;

public class LocalContact implements Parcelable{

	public static final int NOTREGISTERED = 0; 
	public static final int REGISTERED_NOTFRIEND = 1; 
	public static final int REGISTERED_ISFRIEND = 2; 
	public static final Parcelable.Creator<LocalContact> CREATOR = new Parcelable.Creator<LocalContact>() {
		public LocalContact createFromParcel(Parcel in) {
			return new LocalContact(in);
		}

		public LocalContact[] newArray(int size) {
			return new LocalContact[size];
		}
	};

	protected String mJid;
	protected String mConcactId;
	protected String mGroup;
	protected String mName;
	protected String mPinYin;
	protected int mSelectPhoneOption;
	protected boolean mIsCheck = false;
	protected String mShortPinYin;
	protected String mPhoneNum;
	private boolean isNew;
	private String mSignatrue;
	private int mRelationShip;
	public LocalContact() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. mSelectPhoneOption, mSignatrue
	 * and mRelationShip are not in the parcel, so they come back as 0, null and 0.
	 */
	public LocalContact(Parcel in) {
		this.mJid = in.readString();
		this.mConcactId = in.readString();
		this.mGroup = in.readString();
		this.mName = in.readString();
		this.mPinYin = in.readString();
		this.mShortPinYin = in.readString();
		this.mPhoneNum = in.readString();
		// Each boolean travels as a one-element array, so a fresh array of length 1 is read for
		// each flag.
		boolean[] buffer=new boolean[1];
		in.readBooleanArray(buffer);
		mIsCheck=buffer[0];
		buffer=new boolean[1];
		in.readBooleanArray(buffer);
		isNew=buffer[0];
	}
	
	/**
	 * Drops any resource and takes the local part as the name. For example, "bob@host/pc" gives
	 * mJid "bob@host" and mName "bob".
	 */
	public LocalContact(String jid) {
		this.mJid = StringUtils.parseBareAddress(jid);
		this.mName = StringUtils.parseName(this.mJid);
	}
	
	/**
	 * Stores both values as given and does not strip a resource from the JID.
	 */
	public LocalContact(String jid, String name) {
		this.mJid = jid;
		this.mName = name;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mJid);
		dest.writeString(this.mConcactId);
		dest.writeString(this.mGroup);
		dest.writeString(this.mName);
		dest.writeString(this.mPinYin);
		dest.writeString(this.mShortPinYin);
		dest.writeString(this.mPhoneNum);
		dest.writeBooleanArray(new boolean[]{mIsCheck} );
		dest.writeBooleanArray(new boolean[]{isNew} );
	}

	public String getConcactId() {
		return mConcactId;
	}

	public void setConcactId(String mConcactId) {
		this.mConcactId = mConcactId;
	}

	public String getShortPinYin() {
		return mShortPinYin;
	}

	public void setShortPinYin(String shortPinYin) {
		this.mShortPinYin = shortPinYin;
	}

	/**
	 * Builds "xmpp:" + local part + '@' + server, then '/' + resource. With mJid "bob@host" and
	 * resource "pc" the result is xmpp:bob@host/pc. An empty local part skips the '@', and an
	 * empty resource skips the '/' suffix.
	 */
	public Uri toUri(String resource) {
		StringBuilder builder = new StringBuilder("xmpp:");
		String name = StringUtils.parseName(this.mJid);
		builder.append(name);
		if (!"".equals(name)) {
			builder.append('@');
		}
		builder.append(StringUtils.parseServer(this.mJid));
		if (!"".equals(resource)) {
			builder.append('/');
			builder.append(resource);
		}
		return Uri.parse(builder.toString());
	}

	public void setSignatrue(String mSignatrue) {
		this.mSignatrue = mSignatrue;
	}
	
	public String getSignatrue() {
		return mSignatrue;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public String getJid() {
		return mJid;
	}
	public void setJID(String jid) {
		this.mJid = jid;
	}
	public String getGroup() {
		return mGroup;
	}
	public void setGroup(String group) {
		this.mGroup = group;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getPinYin() {
		return mPinYin;
	}
	public void setPinYin(String pinYin) {
		this.mPinYin = pinYin;
	}
	
	public String getPhoneNum() {
		return mPhoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.mPhoneNum = phoneNum;
	}

	public boolean isCheck() {
		return mIsCheck;
	}

	public void setCheck(boolean isCheck) {
		this.mIsCheck = isCheck;
	}
	
	public int getSelectPhoneOption() {
		return mSelectPhoneOption;
	}
	public void setSelectPhoneOption(int selectPhoneOption) {
		this.mSelectPhoneOption = selectPhoneOption;
	}

	public int getRelationShip() {
		return mRelationShip;
	}

	public void setRelationShip(int mRelationShip) {
		this.mRelationShip = mRelationShip;
	}

	//重写equals方法
	@Override
	public int hashCode() {
		// Hashes the JID only, which matches equals, so hash-based collections treat two contacts
		// with the same JID as one entry.
		return mJid.hashCode();
		
	}
	
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof LocalContact)) {
			return false;
		}
		LocalContact that = (LocalContact) other;
		// Custom equality check here.
		if(that == this){
			return true;
		}else{
			// Two distinct instances are equal when their JIDs match as strings, whatever their
			// other fields hold.
			return that.getJid().equals(this.getJid());
		}
		
	}

	
}
