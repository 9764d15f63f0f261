/*
 * Carries one VoIP call record between components as a Parcelable: plain fields with getters and
 * setters, written by writeToParcel and read back by the Parcel constructor in the same fixed
 * order. mPrefixNum, mSerialNum and mNumType are never written, so a copy built through CREATOR
 * has them at their empty-string defaults whatever the sender held.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * voip呼叫记录.
 *
 */
public class SipCallLog implements Parcelable {

    /**
     * Call-type codes; an object from the no-argument constructor has mCallType 0, equal to
     * TYPE_ALL.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_CALL_OUT = 1;
    public static final int TYPE_CALL_IN = 2;
    public static final int TYPE_CALL_ANSWER = 3;
    public static final int TYPE_CALL_MISS = 4;
    /**
     * Data-type codes for mDataType, 0 phone and 1 conference; new objects start at
     * DATA_TYPE_PHONE.
     */
    public static final int DATA_TYPE_PHONE = 0;
    public static final int DATA_TYPE_CONF = 1;

    private int mCallType; //呼叫类型(来电，呼出、未接)
    private String mCallName = ""; //呼叫方名称
    private String mCallNum = ""; //对方实际呼叫号码
    private String mPrefixNum = ""; //分组前缀
    private String mCallAvatarId = ""; //头像id
    private String mCallJid = ""; //呼叫方Jid
    private String mCallId = ""; //呼叫记录id
    private String mCallDate = ""; //通话日期
    private String mCallDuration = ""; //通话时长
    private int mCallState; //通话状态
    private String mStartTime = ""; //开始时间
    private String mEndTime = ""; //结束时间
    private int mCallCount; //呼叫累计次数
    private String mSerialNum = ""; //组织架构号码
    private String mNumType = "";
    private int mDataType; //数据类型(0:电话,1:会议)

    /**
     * Leaves the ints at 0 and the strings at "", to be filled through the setters.
     */
    public SipCallLog() {
    }

    /**
     * Android rebuilds records from a Parcel through this creator, which delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SipCallLog> CREATOR = new Parcelable.Creator<SipCallLog>() {

        @Override
        public SipCallLog createFromParcel(Parcel source) {
            return new SipCallLog(source);
        }

        @Override
        public SipCallLog[] newArray(int size) {
            return new SipCallLog[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later value. A string written as null comes back null,
     * even though the fields default to "".
     */
    public SipCallLog(Parcel source) {
        this.mCallType = source.readInt();
        this.mCallName = source.readString();
        this.mCallNum = source.readString();
        this.mCallAvatarId = source.readString();
        this.mCallJid = source.readString();
        this.mCallId = source.readString();
        this.mCallDate = source.readString();
        this.mCallDuration = source.readString();
        this.mCallState = source.readInt();
        this.mStartTime = source.readString();
        this.mEndTime = source.readString();
        this.mCallCount = source.readInt();
        this.mDataType = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format shared with the Parcel constructor: call type, name, number,
        // avatar id, jid, id, date, duration, state, start, end, count, data type. The flags
        // argument is not used.
        dest.writeInt(mCallType);
        dest.writeString(mCallName);
        dest.writeString(mCallNum);
        dest.writeString(mCallAvatarId);
        dest.writeString(mCallJid);
        dest.writeString(mCallId);
        dest.writeString(mCallDate);
        dest.writeString(mCallDuration);
        dest.writeInt(mCallState);
        dest.writeString(mStartTime);
        dest.writeString(mEndTime);
        dest.writeInt(mCallCount);
        dest.writeInt(mDataType);

    }

    public int getType() {
        return mCallType;
    }

    public void setType(int type) {
        mCallType = type;
    }

    public String getCallName() {
        return mCallName;
    }

    public void setCallName(String name) {
        mCallName = name;
    }

    public String getCallNum() {
        return mCallNum;
    }

    public void setCallNum(String phone) {
        mCallNum = phone;
    }

    public String getPrefixNum() {
        return mPrefixNum;
    }

    public void setPrefixNum(String prefixNum) {
        mPrefixNum = prefixNum;
    }

    public String getCallAvatarId() {
        return mCallAvatarId;
    }

    public void setCallAvatarId(String callAvatarId) {
        this.mCallAvatarId = callAvatarId;
    }

    public String getCallJid() {
        return mCallJid;
    }

    public void setCallJid(String ofjId) {
        mCallJid = ofjId;
    }

    public String getCallDate() {
        return mCallDate;
    }

    public void setCallDate(String date) {
        mCallDate = date;
    }

    public int getCallCount() {
        return mCallCount;
    }

    public void setCallCount(int count) {
        mCallCount = count;
    }

    public void setNumType(String type) {
        this.mNumType = type;
    }

    public String getNumType() {
        return this.mNumType;
    }

    public String getCallId() {
        return mCallId;
    }

    public void setCallId(String callId) {
        mCallId = callId;
    }

    public String getCallDuration() {
        return mCallDuration;
    }

    public void setCallDuration(String callDuration) {
        mCallDuration = callDuration;
    }

    public int getCallState() {
        return mCallState;
    }

    public void setCallState(int callState) {
        mCallState = callState;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public String getSerialNum() {
        return mSerialNum;
    }

    public void setSerialNum(String serialNum) {
        this.mSerialNum = serialNum;
    }

    public int getDataType() {
        return mDataType;
    }

    public void setDataType(int dataType) {
        this.mDataType = dataType;
    }

}
