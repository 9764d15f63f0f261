/*
 * Carries one news packet (its sender, status and ordered Article list) and passes it between
 * processes as a Parcelable. writeToParcel and the Parcel constructor share one fixed field order,
 * and CREATOR rebuilds through that constructor, so a field added on one side must be added at the
 * same position on the other. The type is not written to the parcel; both constructors set it to
 * TYPE_NEWS.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 号外(图文)消息: one news packet with its articles. Keyed by the packet id, which is also the bid.
 */
public class NewsMessage extends BaseMessage implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild a message written by writeToParcel; newArray gives
     * an array of null slots.
     */
    public static final Parcelable.Creator<NewsMessage> CREATOR = new Parcelable.Creator<NewsMessage>() {
        public NewsMessage createFromParcel(Parcel in) {
            return new NewsMessage(in);
        }

        public NewsMessage[] newArray(int size) {
            return new NewsMessage[size];
        }
    };

    private String packetId;
    private String senderId;
    private String senderName;
    private int status;
    /**
     * Starts as an empty list so that the Parcel constructor can fill it with readTypedList, which
     * needs an existing list.
     */
    private List<Article> articles = new ArrayList<Article>();

    public NewsMessage(String packetId) {
        super(packetId);
        this.packetId = packetId;
        this.type = TYPE_NEWS;
    }

    /**
     * Mirrors writeToParcel field for field.
     */
    protected NewsMessage(Parcel in) {
        packetId = in.readString();
        bid = in.readString();
        participant = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        status = in.readInt();
        direction = in.readInt();
        // A written -1 stands for a null timeStamp, so any negative time reads back as null; for
        // example, a null date is written as -1 and comes back null.
        long time = in.readLong();
        timeStamp = time < 0 ? null : new Date(time);
        mTime = in.readLong();
        // The length must equal the three flags written by writeToParcel, and the order isLocal,
        // isError, isUnread must match it.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        isLocal = flags[0];
        isError = flags[1];
        isUnread = flags[2];
        in.readTypedList(articles, Article.CREATOR);
        type = TYPE_NEWS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packetId);
        dest.writeString(bid);
        dest.writeString(participant);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeInt(status);
        dest.writeInt(direction);
        dest.writeLong(timeStamp == null ? -1 : timeStamp.getTime());
        dest.writeLong(mTime);
        dest.writeBooleanArray(new boolean[] { isLocal, isError, isUnread });
        dest.writeTypedList(articles);
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Never null: the live list, in article order.
     */
    public List<Article> getArticles() {
        return articles;
    }

    /**
     * A null list leaves the message without articles.
     */
    public void setArticles(List<Article> articles) {
        // The given list is kept as is, not copied, so later changes the caller makes to it show
        // in this message.
        this.articles = articles == null ? new ArrayList<Article>() : articles;
    }

    public void addArticle(Article article) {
        // Appends at the end, keeping article order; a duplicate is added again.
        articles.add(article);
    }
}
