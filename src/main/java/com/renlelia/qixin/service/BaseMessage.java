/*
 * Plain mutable holder for fields shared by chat messages, with a getter and a setter per field
 * and no Parcel support. All fields but isRemindMe have package access, so classes in this package
 * can read and write them directly without going through the accessors. Nothing is checked or
 * derived: every setter stores its argument as given.
 */
package com.renlelia.qixin.service;

import java.util.Date;

public class BaseMessage {
    /**
     * Suggested values for the type field; setType stores any string without checking it against
     * these.
     */
    public static final String TYPE_SYSTEM = "System";
    public static final String TYPE_TEXT = "Text";
    public static final String TYPE_NON_TEXT = "NonText";
    public static final String TYPE_NEWS = "News";
    public static final String TYPE_VALIDATE = "Validate";
    public static final String TYPE_OFFLINE_FILE = "OfflineFile";

    String bid;
    String account;
    /**
     * A plain int with no constants defined here, so nothing in this class limits its values.
     */
    int direction;
    boolean isLocal;
    /**
     * Kept apart from mTime; setting one leaves the other unchanged, so code that reads both must
     * keep them in step itself.
     */
    Date timeStamp;
    boolean isError;
    String type;
    String participant;
    boolean isShowTimeStamp;
    boolean isUnread;
    String mReceiver;
    
	long mTime;

    /**
     * Starts false like the other booleans, but it is private, so code in this package can only
     * reach it through isRemindMe and setRemindMe.
     */
    private boolean isRemindMe = false;

    public BaseMessage() {
    }

    public BaseMessage(String bid) {
        this.bid = bid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }


    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParticipant() {
        return participant;
    }

    public void setParticipant(String participant) {
        this.participant = participant;
    }

    public String getAccout() {
        return account;
    }

    public void setAccout(String account) {
        this.account = account;
    }
    
    public boolean isShowTimeStamp() {
		return isShowTimeStamp;
	}

	public void setShowTimeStamp(boolean isShowTimeStamp) {
		this.isShowTimeStamp = isShowTimeStamp;
	}
	
    public boolean isUnread() {
		return isUnread;
	}

	public void setUnread(boolean isUnread) {
		this.isUnread = isUnread;
	}
	
	public String getReceiver() {
		return mReceiver;
	}
	
	public void setReceiver(String receiver) {
		this.mReceiver = receiver;
	}
	
	public long getTime() {
		return mTime;
	}
	
	public void setTime(long time) {
		this.mTime = time;
	}

    public boolean isRemindMe() {
        return isRemindMe;
    }

    public void setRemindMe(boolean isRemindMe) {
        this.isRemindMe = isRemindMe;
    }

}
