/*
 * Picks a file-type icon drawable from the extension at the end of a file's name or path. Both
 * strings are lower-cased, then a chain of suffix tests runs in a fixed order. The first extension
 * matched by either string decides the icon, and anything unmatched gets the unknown icon.
 */
package com.baidu.classroom.upload;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * @Package com.baidu.classroom.upload.FileIconType
 * @Description: 显示对应类型的小icon
 */
public class FileIconType {
    public static Drawable getFileIcon(Context context, String fileName, String filePath)
    {
        Drawable icon;

        // A null input becomes an empty string, which matches no suffix, so a null name leaves the
        // choice to the path and vice versa; lower-casing lets "REPORT.PDF" match ".pdf".
        fileName = fileName == null ? "" : fileName.toLowerCase();
        filePath = filePath == null ? "" : filePath.toLowerCase();

        // Each test accepts a match on either string, and earlier tests win: a name "a.pdf" with
        // the path "/x/a.txt" gets the text icon because ".txt" is tested first.
        if (fileName.endsWith(".txt") || filePath.endsWith(".txt"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_text);
        }
        else if (fileName.endsWith(".zip") || filePath.endsWith(".zip"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_zip);
        }
        // 文档部分
        else if (fileName.endsWith(".xls") || filePath.endsWith(".xls"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_excel);
        }
        else if (fileName.endsWith(".pdf") || filePath.endsWith(".pdf"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_pdf);
        }
        else if (fileName.endsWith(".ppt") || filePath.endsWith(".ppt"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_ppt);
        }
        else if (fileName.endsWith(".doc") || filePath.endsWith(".doc"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_word);
        }
        else if (fileName.endsWith(".docx") || filePath.endsWith(".docx"))
        {
            // This test is reached for "a.docx" because that name does not end with ".doc"; the
            // Word, PowerPoint and Excel icons each cover both the short and the x-suffixed
            // extension.
            icon = context.getResources().getDrawable(R.drawable.file_type_word);
        }
        else if (fileName.endsWith(".pptx") || filePath.endsWith(".pptx"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_ppt);
        }
        else if (fileName.endsWith(".xlsx") || filePath.endsWith(".xlsx"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_excel);
        }

        // 压缩包部分
        else if (fileName.endsWith(".rar") || filePath.endsWith(".rar"))
        {
            // Archives share the zip icon with ".zip" above and ".km" below.
            icon = context.getResources().getDrawable(R.drawable.file_type_zip);
        }
        // 视音频部分
        else if (fileName.endsWith(".mp4") || filePath.endsWith(".mp4"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_video);
        }
        else if (fileName.endsWith(".mp3") || filePath.endsWith(".mp3"))
        {
            // Audio files (.mp3 and .amr) reuse the video icon.
            icon = context.getResources().getDrawable(R.drawable.file_type_video);
        }
        else if (fileName.endsWith(".amr") || filePath.endsWith(".amr"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_video);
        }
        // 图片部分
        else if (fileName.endsWith(".png") || filePath.endsWith(".png"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_pic);
        }
        else if (fileName.endsWith(".jpg") || filePath.endsWith(".jpg"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_pic);
        }
        else if (fileName.endsWith(".jpeg") || filePath.endsWith(".jpeg"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_pic);
        }
        else if (fileName.endsWith(".bmp") || filePath.endsWith(".bmp"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_pic);
        }
        else if (fileName.endsWith(".gif") || filePath.endsWith(".gif"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_pic);
        }
        // 其它
        else if (fileName.endsWith(".km") || filePath.endsWith(".km"))
        {
            icon = context.getResources().getDrawable(R.drawable.file_type_zip);
        }
        else
        {
            // Fallback for a missing or unlisted extension, or for both inputs null.
            icon = context.getResources().getDrawable(R.drawable.file_type_unknown);
        }
        return icon;
    }
}
