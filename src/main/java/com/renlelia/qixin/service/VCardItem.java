/*
 * Holds one vCard attribute (tid, id, value), moves it between processes as a Parcelable, and
 * renders it as an attr element through toXML.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.jivesoftware.smack.util.StringUtils;

/**
 * User VCard Data Item
 *
 */
public class VCardItem implements Parcelable {
    private String tid;
    private String id;
    private String value;

    public VCardItem(String tid, String id, String value) {
        super();
        this.tid = tid;
        this.id = id;
        this.value = value;
    }

    /**
     * Reads tid, id, value in the order writeToParcel writes them; changing one order requires
     * changing the other.
     */
    public VCardItem(Parcel in) {
        this.tid = in.readString();
        this.id = in.readString();
        this.value = in.readString();
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.tid);
        out.writeString(this.id);
        out.writeString(this.value);
    }

    public static final Parcelable.Creator<VCardItem> CREATOR = new Parcelable.Creator<VCardItem>() {
        public VCardItem createFromParcel(Parcel in) {
            return new VCardItem(in);
        }

        public VCardItem[] newArray(int size) {
            return new VCardItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the tid
     */
    public String getTid() {
        return tid;
    }

    /**
     * @param tid the tid to set
     */
    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * For id "email", empty tid and value "a&b", the result is <attr id="email">a&amp;b</attr>. A
     * tid "t1" adds tenementId="t1" after the id. Only the value is escaped; id and tid are
     * inserted as given.
     */
    public String toXML() {
        StringBuffer str = new StringBuffer();
        str.append("<attr id=\"")
                .append(id);
        if(!TextUtils.isEmpty(tid)) {
            str.append("\" tenementId=\"")
                    .append(tid);
        }
        str.append("\">")
                .append(StringUtils.escapeForXML(value))
                .append("</attr>");
        return str.toString();
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("id: ").append(id).append(", tenementId: ");
        strBuilder.append(tid).append(", value: ").append(value);
        return strBuilder.toString();
    }

}
