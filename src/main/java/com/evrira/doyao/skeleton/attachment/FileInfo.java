/*
 * Describes one file or folder entry: id, parent id, name, type, size text, folder flag, URL and
 * update time. It copies itself into and out of an Android Parcel field by field. writeToParcel
 * and the creator's readFromParcel must list the eight fields in the same order, since a Parcel
 * holds no field names and one mismatch shifts every later value.
 */
package com.evrira.doyao.skeleton.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrira.doyao.skeleton.model.BaseModel;

public class FileInfo extends BaseModel implements Parcelable {

    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return allocateArray(i);
        }

        // Builds an empty FileInfo and fills its private fields directly, which the anonymous
        // creator can do because it is nested in this class.
        public FileInfo readFromParcel(Parcel source) {
            FileInfo p = new FileInfo();

            p.parentId = source.readLong();
            p.id = source.readLong();
            p.name = source.readString();
            p.type = source.readInt();
            p.size = source.readString();
            p.is_folder = source.readInt();
            p.url = source.readString();
            p.updated_at = source.readInt();
            return p;
        }

        public FileInfo[] allocateArray(int size) {
            return new FileInfo[size];
        }
    };

    private long parentId;
    private long id;
    private String name;
    private int type;
    /**
     * Kept as text rather than a number, and parceled with writeString to match.
     */
    private String size;
    private int is_folder;
    private String url;
    /**
     * Within this class only parentId has a setter; the other fields are set only from a parcel.
     */
    private int updated_at;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeLong(parentId);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(size);
        dest.writeInt(is_folder);
        dest.writeString(url);
        dest.writeInt(updated_at);
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public int getIsFolder() {
        return is_folder;
    }

    /**
     * The name V1's cloud file picker reads it under: 1 for a folder.
     */
    public int is_folder() {
        return is_folder;
    }

    public String getUrl() {
        return url;
    }
}
