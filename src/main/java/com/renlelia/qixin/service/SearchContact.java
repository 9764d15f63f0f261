/*
 * Holds one immutable user-search result as three strings and passes it between processes as a
 * Parcelable.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One result of the user search (queryUserBaseInfo): name, user id (jid local part or jid as the
 * server sends it) and a short description.
 */
public class SearchContact implements Parcelable {

    public static final Parcelable.Creator<SearchContact> CREATOR = new Parcelable.Creator<SearchContact>() {
        public SearchContact createFromParcel(Parcel in) {
            // Java evaluates these arguments left to right, so the three reads take name, userId,
            // description in the order writeToParcel writes them.
            return new SearchContact(in.readString(), in.readString(), in.readString());
        }

        public SearchContact[] newArray(int size) {
            return new SearchContact[size];
        }
    };

    /**
     * There are no setters, so the values fixed by the constructor are the only ones.
     */
    private String name;
    private String userId;
    private String description;

    public SearchContact(String name, String userId, String description) {
        this.name = name;
        this.userId = userId;
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(userId);
        dest.writeString(description);
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getDescription() {
        return description;
    }
}
