/*
 * Holds one attachment: a type code from the ATTAHCMENT_TYPE_ constants, an id fixed at
 * construction, and optionally an upload model and an Attachments record. Type, upload model and
 * record are set after construction through setters; the id has no setter.
 */
package com.baidu.classroom.task.attachment.model;

import com.baidu.classroom.upload.uploadModel.UploadModel;
import com.evrira.doyao.skeleton.attachment.Attachments;

public class AttachmentModel {
    public static final int ATTAHCMENT_TYPE_VOICE_RECORD = 0;
    public static final int ATTAHCMENT_TYPE_CLOUDFILE  = 1;
    public static final int ATTAHCMENT_TYPE_LOCALFILE  = 2;
    public static final int ATTAHCMENT_TYPE_PHOTO = 3;
    public static final int ATTAHCMENT_TYPE_VIDEO = 4;

    private int attachType;
    private int attachId;
    private UploadModel model;
    private Attachments attachment;

    public AttachmentModel() {
        super();
        // The id is this object's hashCode, taken once here; no setter changes it afterwards.
        attachId = hashCode();
    }

    public int getAttachType() {
        return attachType;
    }

    public void setAttachType(int attachType) {
        this.attachType = attachType;
    }

    public int getAttachId() {
        return attachId;
    }

    public UploadModel getModel() {
        return model;
    }

    public void setModel(UploadModel model) {
        this.model = model;
    }

    public Attachments getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachments attachment) {
        this.attachment = attachment;
    }
}
