package com.baidu.classroom.upload;

/**
 * @Package com.baidu.classroom.upload
 * @Description: 任务附件上传页
 */
public class TaskAttachmentUploadingActivity extends BaseUploadingActivity {

}
