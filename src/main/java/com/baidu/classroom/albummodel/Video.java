/*
 * Carries Media's fields and adds none; CREATOR rebuilds a Video through the Media parcel
 * constructor, which reads the fields in the order writeToParcel wrote them.
 */
package com.baidu.classroom.albummodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video from the album.
 */
public class Video extends Media {

    public Video() {
    }

    protected Video(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
