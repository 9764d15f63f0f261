/*
 * Holds one call-log entry and moves it across Parcels. It keeps a call jid, group id, number,
 * caller name, date, conference serial, id and type, plus call, data and log-type codes.
 * writeToParcel and the Parcel constructor handle eleven values in one fixed order, mixing strings
 * and ints, so a new field must be written and read at the same position in both. Every string
 * starts null and every int 0 until a setter runs.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CallLogsInfo implements Parcelable{
	private static String TAG = CallLogsInfo.class.getSimpleName();
   
    /**
     * Codes 0 to 2. setCallLogsType accepts any int without checking it against them, and a new
     * object holds 0, the same value as CALLLOG_HISTORY.
     */
    public static final int CALLLOG_HISTORY = 0;
    public static final int CALLLOG_CONFLIST = 1;
    public static final int CALLLOG_DIVIDER = 2;
    private String mCallJid;
    private String mGroupId;
    private int mCallType;
    private int mDataType;
    private String mCallDate;
    private String mCallNum;
    private String mCallerName;
    private String mConfSerial;
    private String mConfId;
    private int mConfType;
    
    private int mCallLogsType;
    public CallLogsInfo() {
    }
    
    /**
     * Reads strings and ints in the writer's order. Parcel keeps no field names, so reading an int
     * where a string was written would misalign every value after it. Null strings come back as
     * null.
     */
    public CallLogsInfo(Parcel in) {
    	mCallJid = in.readString();
        mGroupId = in.readString();
        mCallType =in.readInt();
        mDataType = in.readInt();
        mCallDate = in.readString();
        mCallNum = in.readString();
        mCallerName = in.readString();
        mConfSerial = in.readString();
        mConfId = in.readString();
        mConfType = in.readInt();
        mCallLogsType = in.readInt();
    }

    public static final Creator<CallLogsInfo> CREATOR = new Creator<CallLogsInfo>() {
        public CallLogsInfo createFromParcel(Parcel in) {
            return new CallLogsInfo(in);
        }

        public CallLogsInfo[] newArray(int size) {
            return new CallLogsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCallJid);
        dest.writeString(mGroupId);
        dest.writeInt(mCallType);
        dest.writeInt(mDataType);
        dest.writeString(mCallDate);
        dest.writeString(mCallNum);
        dest.writeString(mCallerName);
        dest.writeString(mConfSerial);
        dest.writeString(mConfId);
        dest.writeInt(mConfType);
        // Last value written; a field added after it must also be read last in the Parcel
        // constructor.
        dest.writeInt(mCallLogsType); 
    }

    public String getCallJid() {
		return mCallJid;
	}

	public void setCallJid(String callJid) {
		this.mCallJid = callJid;
	}
	
	public String getGroupId() {
		return mGroupId;
	}

	public void setGroupId(String mGroupId) {
		this.mGroupId = mGroupId;
	}

	public int getCallType() {
		return mCallType;
	}

	public void setCallType(int callType) {
		this.mCallType = callType;
	}

	public int getDataType() {
		return mDataType;
	}

	public void setDataType(int dataType) {
		this.mDataType = dataType;
	}

	public String getCallDate() {
		return mCallDate;
	}

	public void setCallDate(String callDate) {
		this.mCallDate = callDate;
	}

	public String getCallNum() {
		return mCallNum;
	}

	public void setCallNum(String callNum) {
		this.mCallNum = callNum;
	}
	
	public String getCallerName() {
		return mCallerName;
	}
	
	public void setCallerName(String callerName) {
		this.mCallerName = callerName;
	}

	public String getConfSerial() {
		return mConfSerial;
	}
	
	public void setConfSerial(String cSerial) {
		this.mConfSerial = cSerial;
	}
	
	public String getConfId() {
		return mConfId;
	}
	
	public void setConfId(String cID) {
		this.mConfId = cID;
	}
	
	public int getConfType() {
		return mConfType;
	}
	
	public void setConfType(int cType) {
		this.mConfType = cType;
	}

	public int getCallLogsType() {
		return mCallLogsType;
	}
	
	public void setCallLogsType(int type) {
		this.mCallLogsType = type;
	}
}
