/*
 * Models one transferable file and its transfer state: server file id, peer, receiver, sender,
 * name, local path, size, progress, a numeric status, a direction and a string file status. It
 * carries all of this across Android Parcels. The no-argument constructor takes a bid from the
 * private nextID counter, and the String constructor takes it from the caller. writeToParcel and
 * the protected Parcel constructor, reached through CREATOR, handle every declared field plus the
 * inherited bid, timeStamp, isLocal and isError in one fixed order, so both sides must change
 * together.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 存储离线文件实体
 * 
 */
public class OfflineFile extends BaseMessage implements Parcelable {
    /**
     * These transfer codes differ from NonTextMessage's under the same names. For example,
     * TRANSFER_INIT is 1 here but 5 there, so a status int only has meaning against this class.
     */
    public static final int TRANSFER_INIT = 1;
    public static final int TRANSFER_START = 2;
    public static final int TRANSFER_IN_PROGRESS = 3;
    public static final int TRANSFER_COMPLETE = 4;
    public static final int TRANSFER_CANCELLED = 5;
    public static final int TRANSFER_ERROR = 6;
    public static final int TRANSFER_NOT_EXIST = 7;
    public static final int TRANSFER_CONNECTING = 8;
    public static final int TRANSFER_INTERTUPT_ERROR = 9;
    public static final int TRANSFER_PAUSE = 10;

    // 文件类型
    public static final int OFFLINE_FILE = 1;
    public static final int SHARED_FILE = 2;
    public static final int SESSION_FILE = 3;

    // status of offlinefile
    //离线文件收到
    public static final String FILE_STATUS_ACTIVE = "active";
    public static final String FILE_STATUS_RECV = "received";    
    //被忽略
    public static final String FILE_STATUS_IGNORE = "ignore";
    //死亡
    public static final String FILE_STATUS_DEAD = "dead";
    //拒绝
    public static final String FILE_STATUS_REFUSED = "refused";
    
    private String cacheId;
    private String fileid; // server file id
    private String peer;
    private String receiver;
    private String senderId;
    private String senderName;
    private String filename;
    private String filepath;
    private String fileaddr;
    private long filesize;
    private double progress;
    private int status;
    private long transfersize;
    private String downLoadUrl;
    private int direction;
    private String filestatus;
    private boolean isProcessed;
    private boolean isDeleted;

    /**
     * Starts filestatus as active and the sender fields as empty strings rather than null, then
     * takes a fresh bid from nextID.
     */
    public OfflineFile() {
        filestatus = FILE_STATUS_ACTIVE;
        senderId = "";
        senderName = "";
        this.bid = OfflineFile.nextID();
    }

    /**
     * Static initialisers run at class load, before any constructor, so prefix is ready even
     * though it is declared below the constructor that uses it. Its six random characters keep
     * this run's ids apart from earlier runs while the counter restarts at 0.
     */
    private static String prefix = "offlinefile-" + StringUtils.randomString(6);
    private static long _id = 0;

    /**
     * Private and synchronized, so only this class mints these ids and two threads never share a
     * counter value. The first id ends in 0, the next in 1.
     */
    private static synchronized String nextID() {
        return prefix + Long.toString(_id++);
    }

    /**
     * Applies the same defaults but keeps the supplied bid as is and leaves the counter untouched.
     * Nothing checks the bid for null or duplicates.
     */
    public OfflineFile(String bid) {
        super();
        filestatus = FILE_STATUS_ACTIVE;
        senderId = "";
        senderName = "";
        this.bid = bid;
    }

    /**
     * Protected so that a subclass can build itself from a Parcel. It reads in the exact order
     * writeToParcel writes, and filestatus and the sender fields come back as written, null
     * included, instead of taking the constructor defaults.
     */
    protected OfflineFile(Parcel in) {
        cacheId = in.readString();
        peer = in.readString();
        receiver = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        fileid = in.readString();
        filename = in.readString();
        filepath = in.readString();
        fileaddr = in.readString();
        filesize = in.readLong();
        progress = in.readDouble();
        status = in.readInt();
        direction = in.readInt();
        filestatus = in.readString();
        transfersize = in.readLong();
        downLoadUrl = in.readString();
        bid = in.readString();
        timeStamp = new Date(in.readLong());
        // The length must match the four flags written, or the read fails. Adding a flag means
        // growing both arrays and keeping the order isLocal, isError, isProcessed, isDeleted.
        boolean[] bs = new boolean[4];
        in.readBooleanArray(bs);
        isLocal = bs[0];
        isError = bs[1];
        isProcessed = bs[2];
        isDeleted = bs[3];
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(cacheId);
        dest.writeString(peer);
        dest.writeString(receiver);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(fileid);
        dest.writeString(filename);
        dest.writeString(filepath);
        dest.writeString(fileaddr);
        dest.writeLong(filesize);
        dest.writeDouble(progress);
        dest.writeInt(status);
        dest.writeInt(direction);
        dest.writeString(filestatus);
        dest.writeLong(transfersize);
        dest.writeString(downLoadUrl);
        dest.writeString(bid);
        // timeStamp must be set before writing, or getTime throws a NullPointerException and the
        // write aborts.
        dest.writeLong(timeStamp.getTime());
        dest.writeBooleanArray(new boolean[] {
                isLocal, isError, isProcessed, isDeleted });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OfflineFile> CREATOR = new Parcelable.Creator<OfflineFile>() {
        public OfflineFile createFromParcel(Parcel in) {
            return new OfflineFile(in);
        }

        public OfflineFile[] newArray(int size) {
            return new OfflineFile[size];
        }
    };

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public String getFileId() {
        return fileid;
    }

    public void setFileId(String fileid) {
        this.fileid = fileid;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String to) {
        receiver = to;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFileaddr() {
        return fileaddr;
    }

    public void setFileaddr(String fileaddr) {
        this.fileaddr = fileaddr;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTransfersize() {
        return transfersize;
    }

    public void setTransfersize(long transfersize) {
        this.transfersize = transfersize;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getFilestatus() {
        return filestatus;
    }

    public void setFilestatus(String filestatus) {
        this.filestatus = filestatus;
    }

    public boolean isProcessed() {
        return isProcessed;
    }

    public void setProcessed(boolean isProcessed) {
        this.isProcessed = isProcessed;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
