/*
 * Holds one attachment's id, name, type, category, extra category text, size and URL. It is filled
 * from JSON through Gson's field annotations and carried between screens by Parceler through the
 * annotated constructor. Sorting a list of these orders it by category.
 */
package com.baidu.classroom.model.attachment;

import com.baidu.skeleton.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

@Parcel
public class Attachments extends BaseModel implements Comparable<Attachments> {


    /**
     * Gson takes this value from either an "attachmentId" or an "id" key; fields without an
     * annotation use their own names as keys.
     */
    @SerializedName(value = "attachmentId", alternate = "id")
    String attachmentId;

    @SerializedName(value = "name")
    String attachmentName;
    @SerializedName(value = "type")
    int attachmentType;
    /**
     * Fields stay package-visible so the parcel writer in this package can read them directly
     * instead of through getters.
     */
    int category;
    String category_extend;
    String url;
    long size;

    /**
     * Parceler rebuilds instances through this constructor, passing values in parameter order, so
     * that order must match the order in which the parcel writes them.
     */
    @ParcelConstructor
    public Attachments(String attachmentId,
            String attachmentName,
            int attachmentType,
            int category,
            String category_extend,
            long size,

            String url
    ) {

        this.attachmentId = attachmentId;
        this.attachmentName = attachmentName;
        this.attachmentType = attachmentType;
        this.category = category;
        this.category_extend = category_extend;
        this.size = size;
        this.url = url;

    }


    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }


    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCategory_extend() {
        return category_extend;
    }

    public void setCategory_extend(String category_extend) {
        this.category_extend = category_extend;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int compareTo(Attachments another) {

        int anotherCategory = another.getCategory();

        return getCategory() < anotherCategory ? -1 : getCategory() == anotherCategory ? 0: 1;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
