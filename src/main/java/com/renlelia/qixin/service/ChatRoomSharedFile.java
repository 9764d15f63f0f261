package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file shared in a chat room, as listed by the recent-archive query. Besides the offline file
 * fields it counts how often the file was downloaded.
 */
public class ChatRoomSharedFile extends OfflineFile {

    public static final Parcelable.Creator<ChatRoomSharedFile> CREATOR = new Parcelable.Creator<ChatRoomSharedFile>() {
        public ChatRoomSharedFile createFromParcel(Parcel in) {
            return new ChatRoomSharedFile(in);
        }

        public ChatRoomSharedFile[] newArray(int size) {
            return new ChatRoomSharedFile[size];
        }
    };

    private int downloadCount;

    public ChatRoomSharedFile() {
        super();
    }

    protected ChatRoomSharedFile(Parcel in) {
        super(in);
        downloadCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
        dest.writeInt(downloadCount);
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }
}
