/*
 * Holds the state of one file in the upload queue. It covers what to send (name, path, icons,
 * target url and form params), how far the upload has got (status code, bytes sent and total), and
 * the okhttp Call that carries the upload, so the request can be reached later. The fields are
 * plain properties, and only the id is derived, in the constructor.
 */
package com.baidu.classroom.upload.uploadModel;

import android.net.Uri;

import java.util.HashMap;

import okhttp3.Call;

/**
 * @Package com.baidu.classroom.upload.uploadModel
 * @Description: 上传队列中的一个文件
 *
 * 上传状态: 0 未开始, 1 上传中, 2 上传成功, 3 上传失败
 */
public class UploadModel {

    private int id;

    /**
     * Media store id of an album photo or video; also read directly as a field.
     */
    public long mediaId;

    private long cloudFileId;
    private String fileName;
    private String filePath;
    private Uri iconContentUri;
    private String iconFilePath;
    private String iconUrl;

    private String uploadUrl;
    private HashMap<String, String> params;

    /**
     * Takes the status codes listed above. The default is 0, so a new entry starts as not started.
     */
    private int uploadStatus;
    private long sendByte;
    /**
     * sendByte over totalByte gives the progress, for example 512 of 2048 bytes is 25%. Both start
     * at 0.
     */
    private long totalByte;
    private Call uploadRequest;

    public UploadModel() {
        super();
        // hashCode is not overridden here or in TaskAttachmentUploadModel, so the id is the
        // object's identity hash at construction, which is not guaranteed to be unique across
        // entries.
        id = hashCode();
    }

    public int getId() {
        return id;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public long getCloudFileId() {
        return cloudFileId;
    }

    public void setCloudFileId(long cloudFileId) {
        this.cloudFileId = cloudFileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Uri getIconContentUri() {
        return iconContentUri;
    }

    public void setIconContentUri(Uri iconContentUri) {
        this.iconContentUri = iconContentUri;
    }

    public String getIconFilePath() {
        return iconFilePath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public long getSendByte() {
        return sendByte;
    }

    public void setSendByte(long sendByte) {
        this.sendByte = sendByte;
    }

    public long getTotalByte() {
        return totalByte;
    }

    public void setTotalByte(long totalByte) {
        this.totalByte = totalByte;
    }

    public Call getUploadRequest() {
        return uploadRequest;
    }

    public void setUploadRequest(Call uploadRequest) {
        this.uploadRequest = uploadRequest;
    }
}
