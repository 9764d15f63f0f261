/*
 * Holds how one field is displayed: id, display name, show mode, category and sort order, as a
 * Parcelable serialized in one fixed order.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Display settings of one vcard field (the attributes of a field element of the organisation
 * data): display name, show mode, category and sort order. Kept in the meta maps of Vcard and
 * TenementInfo, so it travels in their parcels.
 */
public class Meta implements Parcelable {

    public static final Parcelable.Creator<Meta> CREATOR = new Parcelable.Creator<Meta>() {
        public Meta createFromParcel(Parcel in) {
            return new Meta(in);
        }

        public Meta[] newArray(int size) {
            return new Meta[size];
        }
    };

    private String mId;
    private String mDn;
    // "show" when not set
    private String mShowMode = "show";
    private String mCategory;
    private int mOrder;

    /**
     * Sets only the id. The show mode stays "show", the other strings stay null and the order
     * stays 0.
     */
    public Meta(String id) {
        this.mId = id;
    }

    /**
     * Takes showMode exactly as given, so passing null replaces the "show" default with null.
     */
    public Meta(String id, String dn, String showMode, String category, int order) {
        this.mId = id;
        this.mDn = dn;
        this.mShowMode = showMode;
        this.mCategory = category;
        this.mOrder = order;
    }

    /**
     * Mirrors the order of writeToParcel. The "show" default is overwritten by whatever was
     * written, including null.
     */
    protected Meta(Parcel in) {
        mId = in.readString();
        mDn = in.readString();
        mShowMode = in.readString();
        mCategory = in.readString();
        mOrder = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mDn);
        dest.writeString(mShowMode);
        dest.writeString(mCategory);
        dest.writeInt(mOrder);
    }

    public String getId() {
        return mId;
    }

    public String getDn() {
        return mDn;
    }

    public void setDn(String dn) {
        this.mDn = dn;
    }

    public String getShowMode() {
        return mShowMode;
    }

    public void setShowMode(String showMode) {
        this.mShowMode = showMode;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    @Override
    public String toString() {
        return "Meta{id=" + mId + ", dn=" + mDn + ", showMode=" + mShowMode + ", category=" + mCategory
                + ", order=" + mOrder + "}";
    }
}
