/*
 * Opens an attachment either from a local upload or from a server attachment record, handing it to
 * an external viewer, the cached copy, the in-app download screen or the photo browser. open first
 * reads the url, name and icon uri from the AttachmentModel's UploadModel, falling back to its
 * Attachments, and builds a Photo list from sibling models of the same kind. It then branches on
 * the attachment type and on the model's attach type. Cache hits are found through
 * AttachCacheManager, and misses are handed to AttachBrowserActivity with the url, name and attach
 * type as extras. A missing url or name ends in an error toast.
 */
package com.baidu.classroom.task.attachbrowser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.classroom.albummodel.Photo;
import com.baidu.classroom.photobrowser.PhotoBrowserActivity;
import com.baidu.classroom.task.attachment.model.AttachmentModel;
import com.baidu.classroom.upload.uploadModel.UploadModel;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.attachment.Attachments;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;

public class AttachBrowser {

    /**
     * allPhotots may be null, in which case the photo list stays empty. Every failure to find an
     * app that can handle a view intent ends in a toast rather than an exception.
     */
    public static void open(AttachmentModel modelodel, Context context, ArrayList<AttachmentModel> allPhotots) {
        String fileUrl = null;
        String fileName = null;
        Uri fileUri = null;
        // fileType starts at 1 and only an Attachments record can change it, so a local
        // UploadModel never reaches the type-2 branch below.
        int fileType = 1;
        ArrayList<Photo> photos = new ArrayList<Photo>();

        // A local upload takes priority: when the model carries an UploadModel, its Attachments is
        // never read.
        UploadModel item = modelodel.getModel();
        if (item != null) {
            fileUrl = item.getFilePath();
            fileName = item.getFileName();
            fileUri = item.getIconContentUri();
            // Only siblings that also carry an UploadModel are collected. Each keeps both its
            // content uri and its file path, so the current photo can be matched by either.
            if (allPhotots != null) {
                for (AttachmentModel am : allPhotots) {
                    UploadModel um = am.getModel();
                    if (um != null) {
                        Photo photo = new Photo();
                        photo.contentUri = um.getIconContentUri();
                        photo.url = um.getFilePath();
                        photos.add(photo);
                    }
                }
            }
        } else {
            Attachments attachment = modelodel.getAttachment();
            if (attachment != null) {
                fileUrl = attachment.getUrl();
                fileName = attachment.getAttachmentName();
                fileType = attachment.getAttachmentType();

                // Server photos carry only a url, so in case 3 they can be matched only by url.
                if (allPhotots != null) {
                    for (AttachmentModel am : allPhotots) {
                        Attachments um = am.getAttachment();
                        if (um != null) {
                            Photo photo = new Photo();
                            photo.url = um.getUrl();
                            photos.add(photo);
                        }
                    }
                }
            }
        }

        // Both values are required because the cache key is built from them and the name's
        // extension drives the MIME guess.
        if (fileUrl != null && fileName != null) {
            // Type 2 is opened straight from its url as text/html by whatever app answers the view
            // intent, with no cache lookup.
            if (fileType == 2) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String mimeType = "text/html";
                intent.setDataAndType(Uri.parse(fileUrl), mimeType);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Toasts.show(context, "没有找到可以打开此链接的程序");
                }
            } else {
                String lowerName = fileName.toLowerCase();
                String lowerUrl = fileUrl.toLowerCase();
                // Attach types other than 1, 3 and 4 fall through the switch, and nothing is
                // opened.
                switch (modelodel.getAttachType()) {
                    case 1:
                        // A .km name or url bypasses the cache and is opened remotely as
                        // text/html, the same rule AttachBrowserActivity applies.
                        if (lowerName.endsWith(".km") || lowerUrl.endsWith(".km")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String mimeType = "text/html";
                            intent.setDataAndType(Uri.parse(fileUrl), mimeType);
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                                Toasts.show(context, "没有找到可以打开此文件的程序");
                            }
                        } else {
                            // A cached copy is opened directly with a MIME type guessed from the
                            // name. Otherwise AttachBrowserActivity downloads the file, keyed by
                            // the same url and name, so its cache path matches this lookup.
                            if (AttachCacheManager.isAttachmentExist(context, fileUrl, fileName)) {
                                File file = AttachCacheManager.getCachePath(context, fileUrl, fileName);
                                if (file != null) {
                                    Uri uri = Uri.fromFile(file);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String mimeType = guessMimeType(fileName);
                                    intent.setDataAndType(uri, mimeType);
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                        Toasts.show(context, "没有找到可以打开此文件的程序");
                                    }
                                }
                            } else {
                                // These literal keys must match AttachBrowserActivity's extra
                                // constants character for character, or the activity receives
                                // nulls and shows nothing.
                                Intent intent = new Intent(context, AttachBrowserActivity.class);
                                intent.putExtra("attah_file_name", fileName);
                                intent.putExtra("attah_file_url", fileUrl);
                                intent.putExtra("attach_model_type", modelodel.getAttachType());
                                context.startActivity(intent);
                            }
                        }
                        break;
                    case 4:
                        // With an UploadModel, fileUrl is a local file path, so it is opened as a
                        // file uri without any cache lookup.
                        if (item != null && fileUrl != null) {
                            File file = new File(fileUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String mimeType = guessMimeType(fileName);
                            intent.setDataAndType(Uri.fromFile(file), mimeType);
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                                Toasts.show(context, "没有找到可以打开此文件的程序");
                            }
                        } else {
                            // Server records follow the same cache-or-download path as type 1,
                            // minus the .km rule.
                            if (AttachCacheManager.isAttachmentExist(context, fileUrl, fileName)) {
                                File file = AttachCacheManager.getCachePath(context, fileUrl, fileName);
                                if (file != null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String mimeType = guessMimeType(fileName);
                                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                        Toasts.show(context, "没有找到可以打开此文件的程序");
                                    }
                                }
                            } else {
                                Intent intent = new Intent(context, AttachBrowserActivity.class);
                                intent.putExtra("attah_file_name", fileName);
                                intent.putExtra("attah_file_url", fileUrl);
                                intent.putExtra("attach_model_type", modelodel.getAttachType());
                                context.startActivity(intent);
                            }
                        }
                        break;
                    case 3:
                        // The whole list is sent even when no entry matches, so the browser still
                        // opens. The current-photo extra is added only on a match.
                        Intent intent = new Intent(context, PhotoBrowserActivity.class);
                        Photo photo = null;
                        for (Photo p : photos) {
                            // Urls are compared first, ignoring case. Content uris are compared by
                            // path, also ignoring case. For example, paths /a/IMG.jpg and
                            // /a/img.jpg match.
                            if (p.url != null && p.url.equalsIgnoreCase(fileUrl)) {
                                photo = p;
                                break;
                            } else if (p.contentUri != null && p.contentUri.getPath() != null
                                    && fileUri.getPath() != null
                                    && p.contentUri.getPath().equalsIgnoreCase(fileUri.getPath())) {
                                photo = p;
                                break;
                            }
                        }
                        intent.putExtra("browser_photos_extra", photos);
                        if (photo != null) {
                            intent.putExtra("browser_current_photo_extra", photo);
                        }
                        context.startActivity(intent);
                        break;
                }
            }
        } else {
            Toasts.show(context, "无效的附件地址");
        }
    }

    /**
     * Overload with no sibling list, so a type-3 open shows the photo browser with an empty photo
     * list.
     */
    public static void open(AttachmentModel modelodel, Context context) {
        open(modelodel, context, null);
    }

    private static String guessMimeType(String path) {
        if (path == null) {
            return "*/*";
        }
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(path);
        if (contentType == null) {
            if (path.toLowerCase().endsWith(".flv")) {
                contentType="video/*";
            } else {
                contentType = "*/*";
            }
        }
        return contentType;
    }

}
