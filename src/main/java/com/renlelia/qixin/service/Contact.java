package com.renlelia.qixin.service;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 联系人实体类. Rows of the contacts and friends tables, passed between processes. The jid is kept
 * bare; chat screens are opened with an "xmpp:" uri made by makeXmppUri.
 */
public class Contact implements Parcelable {

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    private String mJid;
    private String mName;
    private String mPinYin;
    private String mShortPinYin;
    private String mSex;
    private int mStatus;
    private String mStatusUpdateTime;

    public Contact(String jid) {
        this.mJid = StringUtils.parseBareAddress(jid);
        this.mName = StringUtils.parseName(this.mJid);
    }

    /**
     * Mirrors writeToParcel field for field.
     */
    protected Contact(Parcel in) {
        mJid = in.readString();
        mName = in.readString();
        mPinYin = in.readString();
        mShortPinYin = in.readString();
        mSex = in.readString();
        mStatus = in.readInt();
        mStatusUpdateTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJid);
        dest.writeString(mName);
        dest.writeString(mPinYin);
        dest.writeString(mShortPinYin);
        dest.writeString(mSex);
        dest.writeInt(mStatus);
        dest.writeString(mStatusUpdateTime);
    }

    /**
     * "a@b/r" gives the uri "xmpp:a@b/r"; the jid is written as it is.
     */
    public static Uri makeXmppUri(String jid) {
        return Uri.parse("xmpp:" + jid);
    }

    /**
     * Reverse of makeXmppUri: the scheme-specific part, so "xmpp:a@b" gives "a@b". A null uri or
     * one of another scheme gives null.
     */
    public static String getJidFromUri(Uri uri) {
        if (uri == null || !"xmpp".equals(uri.getScheme())) {
            return null;
        }
        return uri.getSchemeSpecificPart();
    }

    public String getJid() {
        return mJid;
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

    public String getShortPinYin() {
        return mShortPinYin;
    }

    public void setShortPinYin(String shortPinYin) {
        this.mShortPinYin = shortPinYin;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String sex) {
        this.mSex = sex;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getStatusUpdateTime() {
        return mStatusUpdateTime;
    }

    public void setStatusUpdateTime(String statusUpdateTime) {
        this.mStatusUpdateTime = statusUpdateTime;
    }

    @Override
    public String toString() {
        return "Contact{jid=" + mJid + ", name=" + mName + ", status=" + mStatus + "}";
    }
}
