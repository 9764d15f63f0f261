/*
 * Parcelable.Creator that rebuilds Conference objects through its Parcel constructor and allocates
 * typed arrays.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

final class ConferenceCreator implements Parcelable.Creator<Conference> {

    @Override
    public Conference createFromParcel(Parcel source) {
        return new Conference(source);
    }

    @Override
    public Conference[] newArray(int size) {
        return new Conference[size];
    }

}
