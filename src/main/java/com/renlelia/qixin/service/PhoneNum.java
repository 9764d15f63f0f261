/*
 * Stores one phone number with a privacy flag and four int attributes, and parcels them.
 * writeToParcel writes the string, then the flag as a one-element boolean array, then status,
 * role, memberId and type. The Parcel constructor reads them back in that same order. PickContact
 * nests a PhoneNum inside its own parcel.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneNum implements Parcelable {
    private String mPhoneNum = "";
    private boolean mIsPrivacy = false;
    /**
     * Status, role, member id and type start at -1 and keep that value unless a setter or
     * constructor changes it; toString and the parcel carry the -1 through unchanged.
     */
    private int mStatus = -1;
    private int mRole = -1;
    private int mMemberId = -1;
    private int mType = -1;

    public PhoneNum() {
    }

    public PhoneNum(String phoneNum, int type) {
        this.mPhoneNum = phoneNum;
        this.mType = type;
    }

    /**
     * Status, role and member id stay at -1 here; only the number, the privacy flag and the type
     * are set.
     */
    public PhoneNum(String phoneNum, boolean isPrivacy, int type) {
        this.mPhoneNum = phoneNum;
        this.mIsPrivacy = isPrivacy;
        this.mType = type;
    }

    public PhoneNum(Parcel in) {
        mPhoneNum = in.readString();
        // The flag was written as a one-element array, so it must be read into an array of exactly
        // that length; Parcel.readBooleanArray fails when the lengths differ.
        boolean[] array = new boolean[1];
        in.readBooleanArray(array);
        mIsPrivacy = array[0];
        mStatus = in.readInt();
        mRole = in.readInt();
        mMemberId = in.readInt();
        mType = in.readInt();
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setRole(int role) {
        this.mRole = role;
    }

    public int getRole() {
        return mRole;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.mPhoneNum = phoneNum;
    }

    public boolean isPrivacy() {
        return mIsPrivacy;
    }

    public void setPrivacy(boolean isPrivacy) {
        this.mIsPrivacy = isPrivacy;
    }

    public void setMemberId(int mMemberId) {
        this.mMemberId = mMemberId;
    }

    public int getMemberId() {
        return mMemberId;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(mPhoneNum);
        // Wrapping the single boolean in an array is what the constructor above expects, so both
        // sides must stay in step.
        dest.writeBooleanArray(new boolean[] { mIsPrivacy });
        dest.writeInt(mStatus);
        dest.writeInt(mRole);
        dest.writeInt(mMemberId);
        dest.writeInt(mType);
    }

    @Override
    public String toString() {
        // Produces a debug form such as "{ mPhoneNum: 123, mStatus: -1, mRole: -1, mMemberId: -1,
        // mType: 0, mIsPrivacy: false }".
        StringBuffer sb = new StringBuffer();
        sb.append("{ mPhoneNum: ").append(mPhoneNum);
        sb.append(", mStatus: ").append(mStatus);
        sb.append(", mRole: ").append(mRole);
        sb.append(", mMemberId: ").append(mMemberId);
        sb.append(", mType: ").append(mType);
        sb.append(", mIsPrivacy: ").append(mIsPrivacy);
        sb.append(" }");
        return sb.toString();
    }

    public static final Parcelable.Creator<PhoneNum> CREATOR = new PhoneNumCreator();
}
