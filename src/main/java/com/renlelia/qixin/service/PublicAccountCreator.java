package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PublicAccount objects and arrays from a Parcel, through PublicAccount.CREATOR.
 */
final class PublicAccountCreator implements Parcelable.Creator<PublicAccount> {

    @Override
    public PublicAccount createFromParcel(Parcel source) {
        return new PublicAccount(source);
    }

    @Override
    public PublicAccount[] newArray(int size) {
        return new PublicAccount[size];
    }

}
