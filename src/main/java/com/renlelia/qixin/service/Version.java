/*
 * Holds one client version offer and passes it between processes as a Parcelable. Both
 * constructors leave updateItems non-null, so callers can iterate it without a null check, and a
 * parcel round trip keeps the item order.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A client version offered by the server: version string, apk download url, update type
 * ("force" or "default") and the list of changes.
 */
public class Version implements Parcelable {

    public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
        public Version createFromParcel(Parcel in) {
            return new Version(in);
        }

        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    private String versionStr;
    private String downloadUrl;
    private String updateType;
    /**
     * Never null after construction; getUpdateItems returns this same list, not a copy.
     */
    private List<String> updateItems;

    public Version(String versionStr, String downloadUrl, String updateType, List<String> updateItems) {
        this.versionStr = versionStr;
        this.downloadUrl = downloadUrl;
        this.updateType = updateType;
        // A null list becomes an empty one, so it parcels as zero items.
        this.updateItems = updateItems == null ? new ArrayList<String>() : updateItems;
    }

    protected Version(Parcel in) {
        versionStr = in.readString();
        downloadUrl = in.readString();
        updateType = in.readString();
        // readStringList fills an existing list, so it is created first.
        updateItems = new ArrayList<String>();
        in.readStringList(updateItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionStr);
        dest.writeString(downloadUrl);
        dest.writeString(updateType);
        dest.writeStringList(updateItems);
    }

    public String getVersionStr() {
        return versionStr;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateType() {
        return updateType;
    }

    public List<String> getUpdateItems() {
        return updateItems;
    }

    @Override
    public String toString() {
        // Meant for logs; the list prints through its own toString.
        return "Version{" + versionStr + ", url=" + downloadUrl + ", type=" + updateType + ", items="
                + updateItems + "}";
    }
}
