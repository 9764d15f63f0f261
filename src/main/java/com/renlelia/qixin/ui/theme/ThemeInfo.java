/*
 * Pair of a theme's display name and its colour string that can travel in a Parcel. writeToParcel
 * and the Parcel constructor must keep the same field order, name then value, or a read would swap
 * the two.
 */
package com.renlelia.qixin.ui.theme;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeInfo implements Parcelable {
    private static String TAG = ThemeInfo.class.getSimpleName();
    private String name;
    private String value;

    /**
     * Android looks up this public static CREATOR field to rebuild parcelled instances.
     */
    public static final Parcelable.Creator<ThemeInfo> CREATOR = new ThemeInfoCreator();

    public ThemeInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public ThemeInfo(Parcel parcel) {
        name = parcel.readString();
        value = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(name);
        parcel.writeString(value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    static final class ThemeInfoCreator implements Parcelable.Creator<ThemeInfo> {
        @Override
        public ThemeInfo createFromParcel(Parcel parcel) {
            return new ThemeInfo(parcel);
        }

        @Override
        public ThemeInfo[] newArray(int size) {
            return new ThemeInfo[size];
        }
    }
}
