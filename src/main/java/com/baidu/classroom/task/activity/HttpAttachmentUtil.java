/*
 * Turns a list of server attachment records into AttachmentModel objects, one per record and in
 * the same order, each wrapping its record and carrying a numeric attach type. A null list yields
 * an empty list. Records of type 2 get attach type 1, records of type 1 are classified by the
 * extension of their name or url, and records of any other type are added without an attach type
 * being set.
 */
package com.baidu.classroom.task.activity;

import com.baidu.classroom.task.attachment.model.AttachmentModel;
import com.evrira.doyao.skeleton.attachment.Attachments;

import java.util.ArrayList;
import java.util.List;

public class HttpAttachmentUtil {
    public static ArrayList<AttachmentModel> parseHttpAttachment(List<Attachments> httpAttachments){
        ArrayList<AttachmentModel> arrayList = new ArrayList<>();
        if (httpAttachments != null) {
            for (Attachments attachment : httpAttachments) {
                AttachmentModel model = new AttachmentModel();
                model.setAttachment(attachment);
                // Only types 2 and 1 set an attach type; any other type skips straight to the add
                // below, so the model keeps whatever AttachmentModel starts with.
                if (attachment.getAttachmentType() == 2) {
                    model.setAttachType(1);
                } else if (attachment.getAttachmentType() == 1) {
                    String path = "";
                    String name = "";
                    String url = attachment.getUrl();
                    String subName = attachment.getAttachmentName();
                    // A null url or name becomes an empty string, which matches no extension, so a
                    // record with neither lands in the final else and gets 1.
                    if (url != null) {
                        // Lowercasing both strings makes the match case-insensitive, so
                        // "Report.PDF" matches ".pdf".
                        path = url.toLowerCase();
                    }
                    if (subName != null) {
                        name = subName.toLowerCase();
                    }
                    // Classify by file extension of either the name or the url
                    if (name.endsWith(".txt") || path.endsWith(".txt")) {
                        // Tests run in order and each accepts a match on either string, so the
                        // first listed extension wins: a name "clip.mp3" with a url ending in
                        // ".txt" stops here and gets 1, not 0.
                        model.setAttachType(1);
                    } else if (name.endsWith(".zip") || path.endsWith(".zip")) {
                        model.setAttachType(1);
                    } else if (name.endsWith(".xls") || path.endsWith(".xls")) {
                        model.setAttachType(1);
                    } else if (name.endsWith(".pdf") || path.endsWith(".pdf")) {
                        model.setAttachType(1);
                    } else if (name.endsWith(".ppt") || path.endsWith(".ppt")) {
                        model.setAttachType(1);
                    } else if (name.endsWith(".doc") || path.endsWith(".doc")) {
                        model.setAttachType(1);
                    } else if (name.endsWith(".docx") || path.endsWith(".docx")) {
                        model.setAttachType(1);
                    } else if (name.endsWith(".pptx") || path.endsWith(".pptx")) {
                        model.setAttachType(1);
                    } else if (name.endsWith(".xlsx") || path.endsWith(".xlsx")) {
                        model.setAttachType(1);
                    } else if (name.endsWith(".rar") || path.endsWith(".rar")) {
                        model.setAttachType(1);
                    } else if (name.endsWith(".mp4") || path.endsWith(".mp4")) {
                        model.setAttachType(1);
                    } else if (name.endsWith(".mp3") || path.endsWith(".mp3")) {
                        // Only .mp3 and .amr give 0, and only the five image extensions below give
                        // 3; every other extension, listed or not, gives 1.
                        model.setAttachType(0);
                    } else if (name.endsWith(".amr") || path.endsWith(".amr")) {
                        model.setAttachType(0);
                    } else if (name.endsWith(".png") || path.endsWith(".png")) {
                        model.setAttachType(3);
                    } else if (name.endsWith(".jpg") || path.endsWith(".jpg")) {
                        model.setAttachType(3);
                    } else if (name.endsWith(".jpeg") || path.endsWith(".jpeg")) {
                        model.setAttachType(3);
                    } else if (name.endsWith(".bmp") || path.endsWith(".bmp")) {
                        model.setAttachType(3);
                    } else if (name.endsWith(".gif") || path.endsWith(".gif")) {
                        model.setAttachType(3);
                    }
                    else if (name.endsWith(".km") || path.endsWith(".km")) {
                        model.setAttachType(1);
                    } else {
                        model.setAttachType(1);
                    }
                }
                // Added whatever branch ran, so the result always has as many entries as the
                // input.
                arrayList.add(model);
            }
        }
        return arrayList;
    }
}
