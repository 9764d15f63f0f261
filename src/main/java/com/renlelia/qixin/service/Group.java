/*
 * A Parcelable pair of group id and name that crosses processes. It has no setters, so a group
 * does not change once built.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact group (department) of a tenement: id and name.
 */
public class Group implements Parcelable {

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        public Group createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes the id and
            // the second the name, matching writeToParcel.
            return new Group(in.readString(), in.readString());
        }

        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    private String id;
    private String name;

    public Group(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
