/*
 * Describes one application entry as a bag of fields set one at a time through setters and passed
 * between Android components as a Parcel. writeToParcel and the Parcel constructor walk the same
 * fourteen values in the same order, so the two must change together. Booleans travel as
 * one-element arrays. The client type can build up as bit flags through addClientType, and the
 * show mode holds an int for which two SHOWMODE constants are given.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用中心应用对象
 */
public class AppAgent implements Parcelable {
	
	  /**
	   * Values 0 and 1 for mShowMode; a new object starts at SHOWMODE_INNER because mShowMode
	   * defaults to 0.
	   */
	  public  static final int SHOWMODE_INNER = 0;
	  public  static final int SHOWMODE_OUTER = 1;
	  
    public AppAgent() {
    }
    
    /**
     * Must read exactly the sequence writeToParcel writes: seven strings, an int, a boolean array,
     * a string, a boolean array, an int, a string, an int. One mismatch shifts every later value.
     */
    public AppAgent(Parcel in) {
    	mAppId = in.readString();
        mTid = in.readString();
        mName = in.readString();
        mDesc = in.readString();
        mIcon = in.readString();
        mUrl = in.readString();
        modifyDate = in.readString();
        mClientType = in.readInt();
        // readBooleanArray fills an existing array whose length must equal the written length, so
        // a one-element array is built; its starting value is overwritten by the read.
        boolean[] notify = new boolean[]{isNotify };
        in.readBooleanArray(notify);
        isNotify = notify[0];
        mMsgCount = in.readString();
        boolean[] isNewArray = new boolean[]{isNew};
        in.readBooleanArray(isNewArray);
        isNew = isNewArray[0];
        mSort = in.readInt();
        mColor = in.readString();
        mShowMode = in.readInt();
    }

    /**
     * Only the id is set; the other strings keep their empty defaults and modifyDate stays null.
     */
    public AppAgent(String id) {
        this.mAppId = id;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppAgent> CREATOR = new Creator<AppAgent>() {
        public AppAgent createFromParcel(Parcel in) {
            return new AppAgent(in);
        }

        public AppAgent[] newArray(int size) {
            return new AppAgent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppId);
        dest.writeString(mTid);
        dest.writeString(mName);
        dest.writeString(mDesc);
        dest.writeString(mIcon);
        dest.writeString(mUrl);
        dest.writeString(modifyDate);
        dest.writeInt(mClientType);
        dest.writeBooleanArray(new boolean[]{isNotify});
        dest.writeString(mMsgCount);
        dest.writeBooleanArray(new boolean[]{isNew});
        dest.writeInt(mSort);
        dest.writeString(mColor);
        dest.writeInt(mShowMode);
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public String getTid() {
        return mTid;
    }

    public void setTid(String mTid) {
        this.mTid = mTid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public int getClientType() {
    	return mClientType;
    }

    /**
     * Adds bits rather than replacing them: with mClientType 1, addClientType(2) leaves 3, and
     * adding 2 again still leaves 3. Only setClientType can clear bits.
     */
    public void addClientType(int type) {
    	mClientType |= type;
    }
    
    public void setClientType(int clientType) {
    	this.mClientType = clientType;
	}

    public boolean isNotify() {
    	return isNotify;
    }

    public void setIsNotify(boolean isNotify) {
    	this.isNotify = isNotify;
    }

    public String getMsgCount() {
        return mMsgCount;
    }

    /**
     * Stored as text exactly as given; nothing here parses or checks it.
     */
    public void setMsgCount(String msgCount) {
        this.mMsgCount = msgCount;
    }

    public boolean isNew() {
    	return isNew;
    }

    public void setIsNew(boolean isNew) {
    	this.isNew = isNew;
    }

    public int getSort() {
    	return mSort;
    }
    
    public void setSort(int sort) {
        this.mSort = sort;
    }
    
    public String getColor() {
		return mColor;
	}

	public void setColor(String mColor) {
		this.mColor = mColor;
	}
	
	public int getShowMode() {
		return mShowMode;
	}

	public void setShowMode(int showMode) {
		this.mShowMode = showMode;
	}


	@Override
	public String toString() {
		return "AppAgent{" +
				"mTid='" + mTid + '\'' +
				", mAppId='" + mAppId + '\'' +
				", mName='" + mName + '\'' +
				", mDesc='" + mDesc + '\'' +
				", mIcon='" + mIcon + '\'' +
				", mUrl='" + mUrl + '\'' +
				", modifyDate='" + modifyDate + '\'' +
				", mClientType=" + mClientType +
				", isNew=" + isNew +
				", isNotify=" + isNotify +
				", mMsgCount='" + mMsgCount + '\'' +
				", mSort=" + mSort +
				'}';
	}

	private String mTid = "";
    private String mAppId = "";
    private String mName = "";
    private String mDesc = "";
    private String mIcon = "";
    private String mUrl = "";
    private String mColor = "";
	private int mShowMode = 0;
    /**
     * Unlike the other strings this one has no default, so it is null until set and goes through
     * the Parcel as null.
     */
    private String modifyDate;
    private int mClientType = 0;
    private boolean isNew = false;
    private boolean isNotify = false;
    private String mMsgCount = "";
    private int mSort = 0;
}
