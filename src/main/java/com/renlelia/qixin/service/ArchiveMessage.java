/*
 * Carries one archive entry between processes as a Parcelable: its id, type, peer and a flag
 * saying whether to delete the local file. The fields are written and read in one fixed order.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A server archive entry to delete (or that was deleted): its id, type ("message", "offlineFile",
 * "chatRoomSharedFile", ...), the peer it belongs to and whether the local file goes too.
 */
public class ArchiveMessage implements Parcelable {

    /**
     * Android uses this creator on the receiving side to rebuild instances, and arrays of them,
     * from a parcel.
     */
    public static final Parcelable.Creator<ArchiveMessage> CREATOR = new Parcelable.Creator<ArchiveMessage>() {
        public ArchiveMessage createFromParcel(Parcel in) {
            return new ArchiveMessage(in);
        }

        public ArchiveMessage[] newArray(int size) {
            return new ArchiveMessage[size];
        }
    };

    private String id;
    private String type;
    private String with;
    private boolean delLocalFile;

    public ArchiveMessage() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one without the
     * other misreads every later field.
     */
    protected ArchiveMessage(Parcel in) {
        id = in.readString();
        type = in.readString();
        with = in.readString();
        // The boolean travels as an int: writeToParcel writes 1 or 0, and any non-zero value reads
        // back as true.
        delLocalFile = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(with);
        dest.writeInt(delLocalFile ? 1 : 0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public boolean isDelLocalFile() {
        return delLocalFile;
    }

    public void setDelLocalFile(boolean delLocalFile) {
        this.delLocalFile = delLocalFile;
    }
}
