/*
 * Describes one active SIP call by an integer id plus from and to number strings, and passes it
 * between components as a Parcelable. writeToParcel and the Parcel constructor share a fixed field
 * order; mCallLogId is not part of it, so a rebuilt object has -1 there.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sip reference to an active call.
 */
public class SipPhoneCall implements Parcelable {

    /** 一般的通话 */
    public static final int SIP_CALL = 0;

    /** 多方通话 */
    public static final int SIP_CONF = 1;

    private int mCid;
    /**
     * Parceled with the rest but has no getter or setter, so it stays 0 unless read from a Parcel.
     */
    private int mType;
    private String mFrStr; //发起方号码
    private String mToStr; //呼叫方号码
    //呼叫记录id
    private long mCallLogId = -1;

    //通话类型(0:普通通话,1:多方通话)
    private int mCallType = 0;

    /**
     *   构造函数.
     *
     * @param cid the cid
     */
    public SipPhoneCall(int cid) {
        // Leaves mCallType at 0, the SIP_CALL value.
        this.mCid = cid;
    }

    public SipPhoneCall(int cid, int callType) {
        this.mCid = cid;
        this.mCallType = callType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: cid, type, from, to, call type.
        dest.writeInt(mCid);
        dest.writeInt(mType);
        dest.writeString(mFrStr);
        dest.writeString(mToStr);
        dest.writeInt(mCallType);
    }

    public SipPhoneCall(Parcel source) {
        this.mCid = source.readInt();
        this.mType = source.readInt();
        this.mFrStr = source.readString();
        this.mToStr = source.readString();
        this.mCallType = source.readInt();
    }

    /**
     * Rebuilds calls from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<SipPhoneCall> CREATOR = new Parcelable.Creator<SipPhoneCall>() {

        @Override
        public SipPhoneCall createFromParcel(Parcel source) {
            return new SipPhoneCall(source);
        }

        @Override
        public SipPhoneCall[] newArray(int size) {
            return new SipPhoneCall[size];
        }
    };

    public int getCid() {
        return mCid;
    }

    public void setCid(int cid) {
        mCid = cid;
    }

    public String getFrStr() {
        return mFrStr;
    }

    public void setFrStr(String frStr) {
        this.mFrStr = frStr;
    }

    public String getToStr() {
        return mToStr;
    }

    public void setToStr(String toStr) {
        this.mToStr = toStr;
    }

    /**
     * Gets the call log id.
     *
     * @return the mCallLogId
     */
    public long getCallLogId() {
        // Stays -1 until set, and is -1 again on any copy rebuilt from a Parcel.
        return mCallLogId;
    }

    /**
     * Sets the call log id.
     *
     * @param callLogId the mCallLogId to set
     */
    public void setCallLogId(long callLogId) {
        this.mCallLogId = callLogId;
    }

    /**
     * @return the mCallType
     */
    public int getCallType() {
        return mCallType;
    }

    /**
     * @param callType the mCallType to set
     */
    public void setCallType(int callType) {
        this.mCallType = callType;
    }
}
