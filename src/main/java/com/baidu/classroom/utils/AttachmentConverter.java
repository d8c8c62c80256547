package com.baidu.classroom.utils;

import com.baidu.classroom.task.activity.HttpAttachmentUtil;
import com.baidu.classroom.task.attachment.model.AttachmentModel;
import com.evrira.doyao.skeleton.attachment.Attachments;
import com.evrira.doyao.skeleton.attachment.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Server attachments and cloud files as the attachment views and browser take them.
 */
public class AttachmentConverter {

    public static ArrayList<AttachmentModel> convert(List<Attachments> attachments) {
        return HttpAttachmentUtil.parseHttpAttachment(attachments);
    }

    /**
     * A cloud file is a file attachment (type 1) with its id, name, url and size.
     */
    public static AttachmentModel fromFileInfo(FileInfo info) {
        long size = 0;
        try {
            size = Long.parseLong(info.getSize());
        } catch (NumberFormatException e) {
            size = 0;
        }
        Attachments attachment = new Attachments(String.valueOf(info.getId()), info.getName(), 1, 0, "",
                size, info.getUrl());
        return convert(Collections.singletonList(attachment)).get(0);
    }
}
