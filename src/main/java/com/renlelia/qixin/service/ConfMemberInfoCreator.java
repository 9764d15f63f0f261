/*
 * Parcelable.Creator that rebuilds ConfMemberInfo objects from a Parcel through its Parcel
 * constructor and allocates typed arrays.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfMemberInfoCreator implements Parcelable.Creator<ConfMemberInfo> {

    @Override
    public ConfMemberInfo createFromParcel(Parcel source) {
        return new ConfMemberInfo(source);
    }

    @Override
    public ConfMemberInfo[] newArray(int size) {
        return new ConfMemberInfo[size];
    }

}
