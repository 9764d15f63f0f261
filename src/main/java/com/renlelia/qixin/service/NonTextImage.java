/*
 * Holds one image's id, name, several path strings, URL, time, size and two flags, and carries
 * them across Android process or component boundaries as a Parcelable. Callers fill it through the
 * setters. writeToParcel flattens every field in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. The name, id, participant and path
 * fields start as empty strings, the URL and time start as null, and width and height start at -1.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class NonTextImage implements Parcelable {
    private String mId = "";
    private String mName = "";
    private String mPath = ""; // 原图路径
    private String mLargePath = ""; // 大图路径
    private String mMiddlePath = ""; // 中图路径
    private String mFilePath = ""; // 文件传说路径
    private String mParticipant = "";
    private String mUrl;
    private String mTime;
    private boolean isHighQuality;
    private boolean isSend;
    /**
     * -1 marks a dimension that is not known yet, and a Parcel round trip keeps -1 unchanged.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;

    /**
     * Only the id is set here, so every other field keeps its empty-string, null or -1 default.
     */
    public NonTextImage(String id) {
        mId = id;
    }

    public NonTextImage(String id, String path) {
        mId = id;
        mPath = path;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getParticipant() {
        return mParticipant;
    }

    public void setParticipant(String participant) {
        mParticipant = participant;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public boolean isHighQuality() {
        return isHighQuality;
    }

    public void setHighQuality(boolean isHighQuality) {
        this.isHighQuality = isHighQuality;
    }

    public String getLargePath() {
        return mLargePath;
    }

    public void setLargePath(String path) {
        mLargePath = path;
    }

    public String getMiddlePath() {
        return mMiddlePath;
    }

    public void setMiddlePath(String path) {
        mMiddlePath = path;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String path) {
        mFilePath = path;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean isSend) {
        this.isSend = isSend;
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

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(mId);
        dest.writeString(mParticipant);
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeString(mLargePath);
        dest.writeString(mMiddlePath);
        dest.writeString(mUrl);
        dest.writeString(mTime);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeString(mFilePath);
        dest.writeInt(isHighQuality ? 1 : 0);
        dest.writeInt(isSend ? 1 : 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A string written as null comes
     * back null, so a field set to null stays null and does not revert to its empty-string
     * default.
     */
    public NonTextImage(Parcel in) {
        mId = in.readString();
        mParticipant = in.readString();
        mName = in.readString();
        mPath = in.readString();
        mLargePath = in.readString();
        mMiddlePath = in.readString();
        mUrl = in.readString();
        mTime = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        mFilePath = in.readString();
        // Any nonzero int counts as true, which matches the 1 or 0 written for each flag.
        isHighQuality = in.readInt() != 0;
        isSend = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this creator to rebuild single instances and arrays from a Parcel. newArray
     * only allocates the array, and every slot starts null.
     */
    public static final Parcelable.Creator<NonTextImage> CREATOR = new Parcelable.Creator<NonTextImage>() {
        public NonTextImage createFromParcel(Parcel in) {
            return new NonTextImage(in);
        }

        public NonTextImage[] newArray(int size) {
            return new NonTextImage[size];
        }

    };
}
