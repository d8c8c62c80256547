package com.baidu.classroom.albummodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture: from the album or the camera (mediaId, contentUri, filePath) or from the server (url).
 */
public class Photo extends Media {
    public String url;

    public Photo() {
    }

    protected Photo(Parcel in) {
        super(in);
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
