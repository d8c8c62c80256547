/*
 * Callback contract for task attachment changes: a whole list of AttachmentModel at once, a clear,
 * single UploadModel additions and removals, and upload state split into three lists.
 */
package com.baidu.classroom.task.activity;

import com.baidu.classroom.task.attachment.model.AttachmentModel;
import com.baidu.classroom.upload.uploadModel.UploadModel;

import java.util.ArrayList;
import java.util.List;

public interface OnTaskAttachmentChangeListener {
    void onAttachmentChange(List<AttachmentModel> taskModels);

    void onClear();

    void onAdd(UploadModel model);

    void onRemoveFromListView(UploadModel model);

    void onRemove(UploadModel mode);

    void onUpload(ArrayList<UploadModel> uploadingModels, ArrayList<UploadModel> successModels, ArrayList<UploadModel> failModels);
}
