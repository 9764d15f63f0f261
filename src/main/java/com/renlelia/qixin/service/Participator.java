/*
 * Holds the strings that describe one participant (SIP account, call number, new call number,
 * name, email) and lets them cross Android Parcel boundaries. writeToParcel writes the five
 * strings in a fixed order and the Parcel constructor reads them back in the same order, so those
 * two methods must always change together. CREATOR hands unparcelling to ParticipatorCreator,
 * which calls the Parcel constructor.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *会议关联的与会者
 *@ClassName Participator
 */

public class Participator implements Parcelable{
    String mSipAccount;
    String mCallNumber;
    String mNewCallNumber;
    String mName;
    String mEmail;

    public String getNewCallNumber() {
        return mNewCallNumber;
    }

    public void setNewCallNumber(String mNewCallNumber) {
        this.mNewCallNumber = mNewCallNumber;
    }

    public String getSipAccount() {
        return mSipAccount;
    }

    public void setSipAccount(String mSipAccount) {
        this.mSipAccount = mSipAccount;
    }

    public String getCallNumber() {
        return mCallNumber;
    }

    public void setCallNumber(String mCallNumber) {
        this.mCallNumber = mCallNumber;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    /**
     * The parameter order differs from the field order used in the parcel: newCallNumber comes
     * last here but is written third in writeToParcel.
     */
    public Participator(String sipAccount, String callNumber, String name, String email, String newCallNumber) {
        mSipAccount = sipAccount;
        mCallNumber = callNumber;
        mNewCallNumber = newCallNumber;
        mName = name;
        mEmail = email;
    }
    
    /**
     * Leaves mSipAccount and mNewCallNumber null; Parcel.writeString accepts null and readString
     * returns null, so these nulls survive a round trip.
     */
    public Participator(String callNumber, String name, String email) {
        mCallNumber = callNumber;
        mName = name;
        mEmail = email;
    }

    /**
     * Reads in exactly the order writeToParcel writes (sip, call, new call, name, email); moving
     * any line would shift each later value into the wrong field.
     */
    public Participator(Parcel in) {
        mSipAccount = in.readString();
        mCallNumber = in.readString();
        mNewCallNumber = in.readString();
        mName = in.readString();
        mEmail = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects, which is true
        // because only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSipAccount);
        dest.writeString(mCallNumber);
        dest.writeString(mNewCallNumber);
        dest.writeString(mName);
        dest.writeString(mEmail);
    }
    
    /**
     * Android looks up this static field by name when it rebuilds a Participator from a Parcel, so
     * it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Participator> CREATOR = new ParticipatorCreator();
}
