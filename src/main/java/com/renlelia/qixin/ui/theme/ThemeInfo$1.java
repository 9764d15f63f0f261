package com.renlelia.qixin.ui.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ThemeInfo objects and arrays from a parcel.
 */
final class ThemeInfo$1 implements Parcelable.Creator<ThemeInfo> {
    @Override
    public ThemeInfo createFromParcel(Parcel parcel) {
        return new ThemeInfo(parcel);
    }

    @Override
    public ThemeInfo[] newArray(int size) {
        return new ThemeInfo[size];
    }
}
