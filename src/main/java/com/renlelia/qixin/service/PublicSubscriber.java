/*
 * Holds one public-account subscriber as three strings and passes it between processes as a
 * Parcelable, reading the strings back in the order writeToParcel writes them.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subscriber of a public account as the server lists it: jid, name and type (for example a
 * tag or a user).
 */
public class PublicSubscriber implements Parcelable {

    public static final Parcelable.Creator<PublicSubscriber> CREATOR = new Parcelable.Creator<PublicSubscriber>() {
        public PublicSubscriber createFromParcel(Parcel in) {
            return new PublicSubscriber(in);
        }

        public PublicSubscriber[] newArray(int size) {
            return new PublicSubscriber[size];
        }
    };

    private String jid;
    private String name;
    /**
     * Any string is accepted; nothing here checks it against known kinds.
     */
    private String type;

    public PublicSubscriber() {
    }

    /**
     * Must keep the order jid, name, type used by writeToParcel, or the fields come back swapped.
     */
    protected PublicSubscriber(Parcel in) {
        jid = in.readString();
        name = in.readString();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jid);
        dest.writeString(name);
        dest.writeString(type);
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
