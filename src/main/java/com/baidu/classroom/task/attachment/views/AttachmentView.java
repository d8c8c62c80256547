/*
 * Layout container that carries an attachment model's id and type code, set by its owner and read
 * back later, so the view can be matched to the model it shows.
 */
package com.baidu.classroom.task.attachment.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AttachmentView extends RelativeLayout {
    private long attachModelId;
    private int attachType;
    public AttachmentView(Context context) {
        super(context);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getAttachModelId() {
        return attachModelId;
    }

    /**
     * Takes a long, so an int id from AttachmentModel widens without change.
     */
    public void setAttachModelId(long attachId) {
        this.attachModelId = attachId;
    }

    public int getAttachType() {
        return attachType;
    }

    public void setAttachType(int attachType) {
        this.attachType = attachType;
    }
}
