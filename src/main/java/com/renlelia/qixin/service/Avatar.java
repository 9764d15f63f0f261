/*
 * Carries an avatar record: jid, name, small and big avatar ids, a URL and the avatar data as
 * Base64 text. generateAvatarId decodes that text and returns the SHA-1 hex digest of the bytes,
 * which a caller can then store with setAvatarId. Across a Parcel only jid, avatarId and name
 * travel, in that order.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jivesoftware.smack.util.StringUtils;

public class Avatar implements Parcelable{
	
	public static int SMALL_AVATAR = 0;
	public static int BIG_AVATAR = 1;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * bigAvatarId, avatarUrl and binval are not written, so a copy rebuilt from a Parcel has them
	 * null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(jid);
		dest.writeString(avatarId);
		dest.writeString(name);
	}
	
	public static final Parcelable.Creator<Avatar> CREATOR = new Parcelable.Creator<Avatar>() {

		@Override
		public Avatar createFromParcel(Parcel source) {

			return new Avatar(source);
		}

		@Override
		public Avatar[] newArray(int size) {

			return new Avatar[size];
		}
	};
	
	public Avatar(){
	}
	
	public Avatar(String jid){
		this.jid = jid;
	}
	
	public Avatar(Parcel source){
		this.jid = source.readString();
		this.avatarId = source.readString();
		this.name = source.readString();
	}
	
	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getJid() {
		return jid;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}
	
	public String getAvatarId() {
		return avatarId;
	}
	
	/**
	 * Decodes on every call, so each call returns a new byte array; returns null when no Base64
	 * text has been set.
	 */
	public byte[] getBinval() {
		return binval==null?null:StringUtils.decodeBase64(binval);
	}
	
	public void setBinval(String binval) {
		this.binval = binval;
	}

	public String getBigAvatarId() {
		return bigAvatarId;
	}

	public void setBigAvatarId(String bigAvatarId) {
		this.bigAvatarId = bigAvatarId;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}


	String jid;
	String name;
	//小头像id
	String avatarId;
	//大头像id
	String bigAvatarId;
	//大头像url
	String avatarUrl;
	//avatar数据(Base64)
	String binval;
	
	/**
	 * The result is 40 hex characters, since SHA-1 yields 20 bytes and each byte becomes two hex
	 * digits. It returns null when binval is null or SHA-1 is unavailable. The result is only
	 * returned, never stored in avatarId.
	 */
	public String generateAvatarId(){
		
		byte[] bytes = getBinval();
		String avatarId = null;
		if(null != bytes){
			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return null;
			}
			
		    digest.update(bytes);
		    byte[] data = digest.digest();
		    avatarId = StringUtils.encodeHex(data);
			
		}	
	    return avatarId;
    }
}
