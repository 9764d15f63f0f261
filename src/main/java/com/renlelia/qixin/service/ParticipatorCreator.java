/*
 * Rebuilds Participator objects and arrays from a Parcel for the Android framework, through
 * Participator.CREATOR.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

final class ParticipatorCreator implements Parcelable.Creator<Participator> {

    @Override
    public Participator createFromParcel(Parcel source) {
        return new Participator(source);
    }

    @Override
    public Participator[] newArray(int size) {
        return new Participator[size];
    }

}
