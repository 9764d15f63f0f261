/*
 * Holds one article of a news message as a Parcelable, so its id, title, description, link and
 * picture link can cross process boundaries.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One article of a news (rich) message: title, description, link and picture.
 */
public class Article implements Parcelable {

    /**
     * Android uses this to rebuild articles from a parcel; newArray returns an array of the given
     * size filled with nulls.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    private String articleId;
    private String title;
    private String desc;
    private String url;
    private String picUrl;

    public Article() {
    }

    /**
     * Reads the five strings in the order writeToParcel writes them: articleId, title, desc, url,
     * picUrl. The two methods must change together.
     */
    protected Article(Parcel in) {
        articleId = in.readString();
        title = in.readString();
        desc = in.readString();
        url = in.readString();
        picUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are allowed, because Parcel writes a null string and reads it back as null.
        dest.writeString(articleId);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(url);
        dest.writeString(picUrl);
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
