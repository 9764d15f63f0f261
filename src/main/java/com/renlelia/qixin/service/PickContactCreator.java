package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PickContact objects and arrays from a Parcel, through PickContact.CREATOR.
 */
final class PickContactCreator implements Parcelable.Creator<PickContact> {

    @Override
    public PickContact createFromParcel(Parcel source) {
        return new PickContact(source);
    }

    @Override
    public PickContact[] newArray(int size) {
        return new PickContact[size];
    }

}
