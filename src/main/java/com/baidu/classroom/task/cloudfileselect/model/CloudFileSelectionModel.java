/*
 * Pairs a FileInfo with a selected flag so the pair can travel inside an Android Parcel.
 * writeToParcel and the CREATOR write and read the two fields in the same order, file first and
 * then flag, using writeValue and readValue. If one side changes without the other, the data is
 * read back wrong.
 */
package com.baidu.classroom.task.cloudfileselect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrira.doyao.skeleton.attachment.FileInfo;

public class CloudFileSelectionModel implements Parcelable{

    private FileInfo fileModel;
    private boolean isSelected;

    public static final Creator<CloudFileSelectionModel> CREATOR = new Creator<CloudFileSelectionModel>() {

        @Override
        public CloudFileSelectionModel createFromParcel(Parcel parcel) {
            CloudFileSelectionModel model = new CloudFileSelectionModel();
            model.fileModel = (FileInfo) parcel.readValue(FileInfo.class.getClassLoader());
            // The flag was written as a boxed Boolean, so this cast unboxes it back into the
            // primitive field.
            model.isSelected = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            return model;
        }

        @Override
        public CloudFileSelectionModel[] newArray(int size) {
            return new CloudFileSelectionModel[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match createFromParcel exactly.
        parcel.writeValue(fileModel);
        parcel.writeValue(isSelected);
    }

    public FileInfo getFileModel() {
        return fileModel;
    }

    public void setFileModel(FileInfo fileModel) {
        this.fileModel = fileModel;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSeleted) {
        this.isSelected = isSeleted;
    }
    

}
