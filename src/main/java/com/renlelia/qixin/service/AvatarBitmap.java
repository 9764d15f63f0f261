/*
 * Identifies whose avatar to show through three values: a jid, an avatar id and a type code from
 * the TYPE constants. These pass through Parcels in that order. Constructors given only a jid, or
 * a jid and avatar id, reduce the jid to its bare address and derive the type from its text
 * through getAvatarType. The jid-and-type constructor keeps both values exactly as passed.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.jivesoftware.smack.util.StringUtils;

public class AvatarBitmap implements Parcelable{

	public static int TYPE_CONTACT = 0;
	public static int TYPE_CHATROOM = 1;
	public static int TYPE_CONF = 2;
	public static int TYPE_PERSONAL = 3;
	public static int TYPE_TENEMENT = 4;
	public static int TYPE_PUBLIC = 5;
	public static int TYPE_AXIN = 6;
	public static int TYPE_SYSTEM_MSG = 7;
	public static int TYPE_VERFI_MSG = 8;
	public static int TYPE_APP = 9;
	public static int TYPE_UNKNOW = 100;

	private String jid = "";
	private String avatarId = "";
	private int type;

	/**
	 * type stays 0, which equals TYPE_CONTACT, and jid and avatarId stay empty.
	 */
	public AvatarBitmap() {
	}

	public AvatarBitmap(Parcel in) {
		jid = in.readString();
		avatarId = in.readString();
		type = in.readInt();
	}

	public AvatarBitmap(String jid) {
		getAvatarType(jid);
	}

	public AvatarBitmap(String jid, String avatarId) {
		getAvatarType(jid);
		this.avatarId = avatarId;
	}

	public AvatarBitmap(String jid, int type) {
		this.jid = jid;
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(jid);
		dest.writeString(avatarId);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<AvatarBitmap> CREATOR = new Parcelable.Creator<AvatarBitmap>() {

		@Override
		public AvatarBitmap createFromParcel(Parcel source) {
			return new AvatarBitmap(source);
		}

		@Override
		public AvatarBitmap[] newArray(int size) {
			return new AvatarBitmap[size];
		}

	};

	public void getAvatarType(String jid){
		if(!TextUtils.isEmpty(jid)){
			this.jid = StringUtils.parseBareAddress(jid);
		}else{
			this.jid = jid;
		}
		if (TextUtils.isEmpty(jid)) {
			type = TYPE_UNKNOW;
		} else if (jid.contains("conference")) {
			type = AvatarBitmap.TYPE_CHATROOM;
		} else if (jid.contains("customerservice@jepublic")) {
			type = AvatarBitmap.TYPE_AXIN;
		} else if (jid.contains("@jepublic")) {
			type = AvatarBitmap.TYPE_PUBLIC;
		} else if (jid.equals("verfication_message")) {
			type = AvatarBitmap.TYPE_VERFI_MSG;
		} else if (jid.equals("system_message")) {
			type = AvatarBitmap.TYPE_SYSTEM_MSG;
		} else {
			type = AvatarBitmap.TYPE_CONTACT;
		}
	}
	
	public String getJid() {
		return jid;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

}
