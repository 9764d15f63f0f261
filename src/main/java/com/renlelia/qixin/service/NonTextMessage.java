/*
 * Models a non-text chat message tagged by a mimeType code (MIME_IMAGE, MIME_VOICE or MIME_FILE),
 * together with the progress and outcome of its transfer, and carries it across Android Parcels.
 * The no-argument constructor draws the inherited bid from the shared static counter in nextID,
 * while the String constructor takes it from the caller. writeToParcel and the private Parcel
 * constructor, reached through CREATOR, must list fields in the same order, including the
 * inherited bid, timeStamp, isLocal and isError. cacheId, packetId, transfersize, isHighQuality
 * and isForward are not written, so a copy read back holds Java defaults for them.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 存储非文字消息实体
 * 
 */
public class NonTextMessage extends BaseMessage implements Parcelable {
    /**
     * mimeType starts at 0, which matches none of these codes until setMimeType is called.
     */
    public static final int MIME_IMAGE = 1;
    public static final int MIME_VOICE = 2;
    public static final int MIME_FILE = 3;

    /**
     * These status codes differ from OfflineFile's under the same names. For example,
     * TRANSFER_COMPLETE is 2 here but 4 there, and only TRANSFER_CONNECTING (8) agrees. A status
     * int must therefore be read against the class that set it.
     */
    public static final int TRANSFER_IN_PROGRESS = 1;
    public static final int TRANSFER_COMPLETE = 2;
    public static final int TRANSFER_ERROR = 3;
    public static final int TRANSFER_CANCELLED = 4;
    public static final int TRANSFER_INIT = 5;
    public static final int TRANSFER_INTERTUPT_ERROR = 6;
    public static final int TRANSFER_FORWARD_ERROR = 7;
    public static final int TRANSFER_CONNECTING = 8;
    public static final int TRANSFER_NOT_EXIST = 9;
    public static final int TRANSFER_START = 10;
    
    private String cacheId;
    private String packetId;
    private int mimeType;
    private String participant;
    private String senderId;
    private String senderName;
    private String filepath;
    private String fileaddr;

    private double progress;
    private int status;

    private long transfersize;

    private long voiceLength;
    private long fileLength;
    private String smallUrl;
    private String srcUrl;// 原图地址
    private String fileId;
    private boolean isHighQuality;
    private boolean isVoiceUnread;
    private boolean isForward;

    private String fileName;
    private int imageWidth = -1;
    private int imageHeight = -1;

    /**
     * The prefix is built once per class load from six random characters. This keeps ids from
     * separate runs apart even though the counter restarts at 0 each time.
     */
    private static String prefix = "nontext-" + StringUtils.randomString(6);
    private static long _id = 0;

    /**
     * Synchronized so that concurrent callers never receive the same counter value. Because of the
     * post-increment, the first id is the prefix followed by 0, the next by 1, and so on.
     */
    public static synchronized String nextID() {
        return prefix + Long.toString(_id++);
    }

    /**
     * Empty URLs and -1 lengths and sizes mark values that are not known yet. The bid comes from
     * nextID, so each instance built this way gets a distinct one within the run.
     */
    public NonTextMessage() {
        super();
        smallUrl = "";
        srcUrl = "";
        voiceLength = -1;
        fileLength = -1;
        imageWidth = -1;
        imageHeight = -1;
        this.bid = nextID();
    }

    /**
     * Applies the same defaults as the no-argument constructor but keeps the given bid as is and
     * does not advance the nextID counter. Nothing checks the bid for null or duplicates.
     */
    public NonTextMessage(String bid) {

        super();
        smallUrl = "";
        srcUrl = "";
        voiceLength = -1;
        fileLength = -1;
        imageWidth = -1;
        imageHeight = -1;
        this.bid = bid;
    }

    /**
     * Runs when CREATOR rebuilds a message and skips the defaults set by the public constructors.
     * Every field read here comes from the Parcel, and any field not read keeps its Java default.
     */
    private NonTextMessage(Parcel in) {
        mimeType = in.readInt();
        participant = in.readString();
        filepath = in.readString();
        fileaddr = in.readString();
        progress = in.readDouble();
        status = in.readInt();
        voiceLength = in.readLong();
        fileLength = in.readLong();
        senderId = in.readString();
        senderName = in.readString();
        fileName = in.readString();
        bid = in
                .readString();
        // The time travels as epoch milliseconds and is wrapped in a new Date on arrival.
        timeStamp = new Date(in.readLong());
        boolean[] bs = new boolean[3];
        // The array length must equal the three flags written, or the read fails. The index order
        // isLocal, isError, isVoiceUnread matches writeToParcel.
        in.readBooleanArray(bs);
        isLocal = bs[0];
        isError = bs[1];
        isVoiceUnread = bs[2];
        smallUrl = in.readString();
        srcUrl = in.readString();
        fileId = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(mimeType);
        dest.writeString(participant);
        dest.writeString(filepath);
        dest.writeString(fileaddr);
        dest.writeDouble(progress);
        dest.writeInt(status);
        dest.writeLong(voiceLength);
        dest.writeLong(fileLength);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(fileName);
        dest.writeString(bid);
        // timeStamp must be non-null at this point, or getTime throws a NullPointerException and
        // the write aborts.
        dest.writeLong(timeStamp.getTime());
        dest.writeBooleanArray(new boolean[] {
                isLocal, isError, isVoiceUnread });
        dest.writeString(smallUrl);
        dest.writeString(srcUrl);
        dest.writeString(fileId);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NonTextMessage> CREATOR = new Parcelable.Creator<NonTextMessage>() {
        public NonTextMessage createFromParcel(Parcel in) {
            return new NonTextMessage(in);
        }

        public NonTextMessage[] newArray(int size) {
            return new NonTextMessage[size];
        }
    };

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public String getParticipant() {
        return participant;
    }

    public void setParticipant(String participant) {
        this.participant = participant;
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

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public long getTransfersize() {
        return transfersize;
    }

    public void setTransfersize(long transfersize) {
        this.transfersize = transfersize;
    }

    public boolean isHighQuality() {
        return isHighQuality;
    }

    public void setHighQuality(boolean isHighQuality) {
        this.isHighQuality = isHighQuality;
    }

    public boolean isVoiceUnread() {
        return isVoiceUnread;
    }

    public void setVoiceUnread(boolean isVoiceUnread) {
        this.isVoiceUnread = isVoiceUnread;
    }

    public boolean isForward() {
        return isForward;
    }

    public void setForward(boolean isForward) {
        this.isForward = isForward;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
