/*
 * Describes one organisation unit as a Parcelable: its own ID, its parent's ID, a tid, a name, a
 * version string, a count and a sort number. The one- and two-argument constructors fill only the
 * ids, and the full constructor fills every field. The Parcel constructor reads the seven fields
 * back in the order writeToParcel writes them.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class Department implements Parcelable {
    private String tid;
    private String parentID;
    private String ID;
    private String version;
    private int count;
    /**
     * The empty-string default holds only for the one- and two-argument constructors; the full and
     * Parcel constructors may set it to null.
     */
    private String name = "";
    private int sortnum;

    /**
     * The order must match writeToParcel exactly: tid, parentID, ID, name, version, count,
     * sortnum.
     */
    public Department(Parcel in) {
        tid = in.readString();
        parentID = in.readString();
        ID = in.readString();
        name = in.readString();
        version = in.readString();
        count = in.readInt();
        sortnum = in.readInt();
    }

    /**
     * Leaves tid, parentID and version null and count and sortnum at 0.
     */
    public Department(String id) {
        this.ID = id;
    }

    public Department(String Id, String parent_id) {
        this.ID = Id;
        this.parentID = parent_id;
    }

    public Department(String tid, String Id, String parent_id, String name, String version, int count, int sortnum) {
        this.tid = tid;
        this.ID = Id;
        this.parentID = parent_id;
        this.name = name;
        this.version = version;
        this.count = count;
        this.sortnum = sortnum;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tid);
        dest.writeString(parentID);
        dest.writeString(ID);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeInt(count);
        dest.writeInt(sortnum);
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSortnum() {
        return sortnum;
    }

    public void setSortnum(int sortnum) {
        this.sortnum = sortnum;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @SuppressWarnings("rawtypes")
    public static final Creator<Department> CREATOR = new Creator<Department>() {
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints every parceled field, so the output shows the full state that crosses a parcel.
        return "tid: " + tid + ", parentID: " + parentID + ", ID:" + ID + ", name:" + name + ", version:" + version + ", count:" + count + ", sortnum: " + sortnum;
    }

}
