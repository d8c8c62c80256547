/*
 * Callback for attachment events: removing one and clicking one, each given the affected
 * attachment model.
 */
package com.baidu.classroom.task.attachment;

import com.baidu.classroom.task.attachment.model.AttachmentModel;

public interface OnAttachmentChangeListener {
    void onAttachmentRemove(AttachmentModel attachModel);
    void onAttachmentClick(AttachmentModel attachModel);
}
