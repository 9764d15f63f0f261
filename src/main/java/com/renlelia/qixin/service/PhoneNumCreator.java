package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PhoneNum objects and arrays from a Parcel, through PhoneNum.CREATOR.
 */
final class PhoneNumCreator implements Parcelable.Creator<PhoneNum> {

    @Override
    public PhoneNum createFromParcel(Parcel source) {
        return new PhoneNum(source);
    }

    @Override
    public PhoneNum[] newArray(int size) {
        return new PhoneNum[size];
    }

}
