package com.baidu.classroom.album;

/**
 * Told on the main thread when AlbumScaner has finished a scan of the media store.
 */
public interface AlbumScanerListener {
    void onAlbumChanged(AlbumScaner.MediaSetList mediaSetList);
}
