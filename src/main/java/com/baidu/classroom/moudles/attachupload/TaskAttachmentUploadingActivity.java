/*
 * Uploading screen for task attachments; it adds nothing of its own and takes all behavior from
 * BaseUploadingActivity.
 */
package com.baidu.classroom.moudles.attachupload;

import com.baidu.classroom.upload.BaseUploadingActivity;

public class TaskAttachmentUploadingActivity extends BaseUploadingActivity {
}
