/*
 * Receives the shared list of selected cloud files when a level submits.
 */
package com.baidu.classroom.task.cloudfileselect;

import com.evrira.doyao.skeleton.attachment.FileInfo;

import java.util.ArrayList;

public interface OnCloudFileSelectListener {
    void onCloudFileSelected(ArrayList<FileInfo> fileInfos);
}
