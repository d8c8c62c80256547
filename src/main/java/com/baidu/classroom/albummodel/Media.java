package com.baidu.classroom.albummodel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked media item: a MediaStore row (mediaId, contentUri), a file on the device (filePath),
 * and whether it is selected in the album grid. Photo and Video add nothing but their kind, and a
 * photo may also stand for a picture on the server by its url.
 */
public abstract class Media implements Parcelable {
    public long mediaId;
    public String filePath;
    public Uri contentUri;
    public boolean selected;

    protected Media() {
    }

    protected Media(Parcel in) {
        mediaId = in.readLong();
        filePath = in.readString();
        contentUri = in.readParcelable(Uri.class.getClassLoader());
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mediaId);
        dest.writeString(filePath);
        dest.writeParcelable(contentUri, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
