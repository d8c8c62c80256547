package com.baidu.classroom.album;

/**
 * Told when a folder row of AlbumFolderListView is tapped.
 */
public interface AlbumOnFolderListListener {
    void onFolderSelected(AlbumScaner.MediaSet mediaSet);
}
