/*
 * Holds one promotion item as five strings and passes it between processes as a Parcelable. The
 * Parcel constructor reads the strings in the order writeToParcel writes them, so swapping two
 * lines on either side would silently swap those fields.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the promotion (cooperation) platform: a named link with an icon.
 */
public class Promotion implements Parcelable {

    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    private String id;
    private String name;
    private String icon;
    private String url;
    /**
     * Kept as the server's text; nothing here parses it as a date.
     */
    private String creationDate;

    /**
     * Leaves every field null until the setters run; Parcel writes and reads null strings, so null
     * fields come back null after a round trip.
     */
    public Promotion() {
    }

    /**
     * Same order as writeToParcel: id, name, icon, url, creationDate.
     */
    protected Promotion(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
        url = in.readString();
        creationDate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeString(creationDate);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }
}
