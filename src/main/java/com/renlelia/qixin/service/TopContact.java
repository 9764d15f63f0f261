/*
 * Represents a pinned contact, identified by its bare JID, with a display name and description. It
 * can be built from a JID string, from an xmpp: Uri or from a Parcel, and is passed between
 * processes as a Parcelable.
 */
package com.renlelia.qixin.service;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.util.StringUtils;

public class TopContact implements Parcelable {

	private static String TAG = TopContact.class.getSimpleName();

	public static final Parcelable.Creator<TopContact> CREATOR = new Creator<TopContact>() {

		public TopContact createFromParcel(Parcel source) {
			return new TopContact(source);
		}

		public TopContact[] newArray(int size) {
			return new TopContact[size];
		}
	};
	protected String mJid;
	protected String mName;
	protected String mDesc;
	protected String mCreayDate;
	protected int mType;

	/**
	 * Reads only the JID, the name and the description, in write order; mCreayDate and mType are
	 * not carried across a parcel.
	 */
	public TopContact(Parcel source) {
		this.mJid = source.readString();
		this.mName = source.readString();
		this.mDesc = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mJid);
		dest.writeString(mName);
		dest.writeString(mDesc);
	}

	public TopContact(String jid, String name) {
		mJid = jid;
		mName = name;
	}

	/**
	 * parseBareAddress drops the resource, so "alice@host/phone" is stored as "alice@host". The
	 * name stays null.
	 */
	public TopContact(String contactJid) {
		this.mJid = StringUtils.parseBareAddress(contactJid);
	}

	/**
	 * Only the xmpp scheme is accepted; any other scheme throws IllegalArgumentException. For
	 * "xmpp:alice@host/res" the JID becomes "alice@host" and the name "alice".
	 */
	public TopContact(Uri topContactUri) {
		if (!"xmpp".equals(topContactUri.getScheme())) {
			throw new IllegalArgumentException();
		}
		this.mJid = StringUtils.parseBareAddress(topContactUri.getEncodedSchemeSpecificPart());
		this.mName = StringUtils.parseName(this.mJid);
	}

	public String getJid() {
		return mJid;
	}

	public void setJid(String jid) {
		mJid = jid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String desc) {
		mDesc = desc;
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
