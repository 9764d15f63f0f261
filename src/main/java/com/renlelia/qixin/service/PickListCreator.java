package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PickList objects and arrays from a Parcel, through PickList.CREATOR.
 */
final class PickListCreator implements Parcelable.Creator<PickList> {

    @Override
    public PickList createFromParcel(Parcel source) {
        return new PickList(source);
    }

    @Override
    public PickList[] newArray(int size) {
        return new PickList[size];
    }

}
