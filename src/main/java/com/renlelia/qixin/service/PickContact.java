/*
 * Pairs a jid with an optional PhoneNum and an editable flag; PickList keeps ordered collections
 * of these. The parcel holds the jid string, then the nested PhoneNum through writeParcelable,
 * then the flag as a one-element boolean array. getJid and getPhoneNum turn missing values into
 * empty strings, and PickList's lookups rely on that so they never call equals on null.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class PickContact implements Parcelable {
    private static final String TAG = PickContact.class.getSimpleName();

    private String mJid = "";
    private PhoneNum mPhone;
    /**
     * Defaults to true; PickList.setAllUnEditable clears it, and clearAllEditable and
     * removeEditablePickedContact remove only contacts that still have it set.
     */
    private boolean mEditable = true;

    public PickContact() {
    }

    public PickContact(String jid, PhoneNum phone, boolean editable) {
        super();
        this.mJid = jid;
        this.mPhone = phone;
        this.mEditable = editable;
    }

    public PickContact(String jid, boolean editable) {
        super();
        this.mJid = jid;
        this.mEditable = editable;
    }

    /**
     * Leaves mJid at its "" default, so PickList.addPickedContact treats this contact as sharing a
     * jid with every other contact that has no jid.
     */
    public PickContact(String phone, int type, boolean editable) {
        super();
        this.mPhone = new PhoneNum(phone, type);
        this.mEditable = editable;
    }

    public PickContact(String jid, String phone, int type, boolean editable) {
        super();
        this.mJid = jid;
        this.mPhone = new PhoneNum(phone, type);
        this.mEditable = editable;
    }

    public PickContact(Parcel in) {
        mJid = in.readString();
        // A null mPhone written by writeParcelable comes back as null, so getPhone can return null
        // after a round trip.
        mPhone = in.readParcelable(PhoneNum.class.getClassLoader());
        boolean[] array = new boolean[1];
        in.readBooleanArray(array);
        mEditable = array[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(mJid);
        dest.writeParcelable(mPhone, flag);
        dest.writeBooleanArray(new boolean[] { mEditable });
    }

    /**
     * @return the mJid
     */
    public String getJid() {
        // A null jid (possible through the constructors or setJid) is read as "", so callers can
        // call equals on the result without a null check.
        return mJid == null ? "" : mJid;
    }

    /**
     * @param jid the mJid to set
     */
    public void setJid(String jid) {
        this.mJid = jid;
    }

    /**
     * @return the phone
     */
    public String getPhoneNum() {
        // With no PhoneNum this returns "", which is why PickList.containPhone("") matches
        // contacts that have no phone.
        return mPhone == null ? "" : mPhone.getPhoneNum();
    }

    /**
     * @return the phone
     */
    public PhoneNum getPhone() {
        return mPhone;
    }

    /**
     * @param phone the phone to set
     */
    public void setPhone(PhoneNum phone) {
        this.mPhone = phone;
    }

    /**
     * Updates an existing PhoneNum in place, so its status, role, member id and privacy flag are
     * kept. For example, a phone with status 2 changed to "123", type 1 still has status 2, and
     * any other holder of the same PhoneNum object sees the change.
     */
    public void changePhone(String phoneNum, int type) {
        if (mPhone == null) {
            mPhone = new PhoneNum(phoneNum, type);
        } else {
            mPhone.setPhoneNum(phoneNum);
            mPhone.setType(type);
        }
    }

    /**
     * @return the editable
     */
    public boolean isEditable() {
        return mEditable;
    }

    /**
     * @param editable the editable to set
     */
    public void setEditable(boolean editable) {
        this.mEditable = editable;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{mJid: ").append(mJid);
        // The explicit "null" text avoids calling toString on a missing phone; a present phone
        // prints through PhoneNum.toString.
        sb.append(", phone: ").append(mPhone == null ? "null" : mPhone);
        sb.append(", mEditable: ").append(mEditable);
        sb.append("}");
        return sb.toString();
    }

    public static final Parcelable.Creator<PickContact> CREATOR = new PickContactCreator();
}
