/*
 * Pairs a cloud-drive FileInfo with a selected flag and carries both through a Parcel, for example
 * inside an Intent or Bundle. writeToParcel writes the file and then the flag, and CREATOR reads
 * them back in that same order, so the two must always be changed together.
 */
package com.baidu.classroom.moudles.cloudfileselect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.classroom.model.attachment.FileInfo;
import com.baidu.skeleton.model.BaseModel;

/**
 * 选择的网盘文件
 *
 */
public class CloudFileSelectionModel  extends BaseModel implements Parcelable {

    private FileInfo fileModel;
    private boolean isSelected;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(fileModel);
        // Written as a boxed Boolean through writeValue, so createFromParcel can cast it back with
        // (Boolean) and unbox it.
        dest.writeValue(isSelected);
    }

    public static final Parcelable.Creator<CloudFileSelectionModel> CREATOR = new Parcelable.Creator() {
        @Override
        public CloudFileSelectionModel createFromParcel(Parcel source) {
            CloudFileSelectionModel audioInfo = new CloudFileSelectionModel();
            // FileInfo's class loader lets readValue rebuild the file object. This read must come
            // first because writeToParcel wrote the file before the flag.
            audioInfo.fileModel = (FileInfo) source.readValue(FileInfo.class.getClassLoader());
            audioInfo.isSelected = (Boolean) source.readValue(Boolean.class.getClassLoader());
            return audioInfo;
        }

        @Override
        public CloudFileSelectionModel[] newArray(int size) {
            return new CloudFileSelectionModel[size];
        }
    };

    public FileInfo getFileModel() {
        return fileModel;
    }

    public void setFileModel(FileInfo fileModel) {
        this.fileModel = fileModel;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
