package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A presence change handed to the presence listeners: who (the full from address, resource
 * included when the packet had one) and the new status.
 */
public class PresenceAdapter implements Parcelable {

    public static final Parcelable.Creator<PresenceAdapter> CREATOR = new Parcelable.Creator<PresenceAdapter>() {
        public PresenceAdapter createFromParcel(Parcel in) {
            return new PresenceAdapter(in.readString(), in.readInt());
        }

        public PresenceAdapter[] newArray(int size) {
            return new PresenceAdapter[size];
        }
    };

    private String from;
    private int status;

    public PresenceAdapter(String from, int status) {
        this.from = from;
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeInt(status);
    }

    public String getFrom() {
        return from;
    }

    public int getStatus() {
        return status;
    }
}
