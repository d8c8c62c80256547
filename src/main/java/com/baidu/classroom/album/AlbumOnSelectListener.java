/*
 * Callback that receives the current photo and video selection after each change.
 */
package com.baidu.classroom.album;

import com.baidu.classroom.albummodel.Photo;
import com.baidu.classroom.albummodel.Video;

import java.util.ArrayList;

public interface AlbumOnSelectListener {
    void onAlbumSelect(ArrayList<Photo> photos, ArrayList<Video> videos);
}
