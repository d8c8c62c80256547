/*
 * Gson maps reply keys onto these fields, including alternate keys such as private_count for
 * privateCount. A count missing from a part stays 0. myList and averageList are read against
 * labelList by index: element i of each belongs to label i.
 */
package com.baidu.classroom.model.statistic;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One part of a statistics reply: submission counts, public/private counts, or a series per
 * label (mine against the class average); a part carries the fields of its kind.
 */
public class TaskStatistics {

    @SerializedName("on_time_num")
    private int onTimeCount;
    @SerializedName("unsubmited_num")
    private int unsubmittedCount;
    @SerializedName("late_num")
    private int lateCount;
    @SerializedName("manual_submited_num")
    private int manualSubmittedCount;
    @SerializedName(value = "private_num", alternate = "private_count")
    private int privateCount;
    @SerializedName(value = "public_num", alternate = "public_count")
    private int publicCount;
    /**
     * The three lists start empty, so a part of another kind, which lacks these keys, returns
     * empty lists instead of null.
     */
    @SerializedName("label_list")
    private ArrayList<String> labelList = new ArrayList<String>();
    @SerializedName("my_list")
    private ArrayList<Double> myList = new ArrayList<Double>();
    @SerializedName("average_list")
    private ArrayList<Double> averageList = new ArrayList<Double>();

    public int getOnTimeCount() {
        return onTimeCount;
    }

    public int getUnsubmittedCount() {
        return unsubmittedCount;
    }

    public int getLateCount() {
        return lateCount;
    }

    public int getManualSubmittedCount() {
        return manualSubmittedCount;
    }

    /**
     * getPrivateTaskCount and getPrivateCount read the same field, and the two public getters
     * likewise share one field.
     */
    public int getPrivateTaskCount() {
        return privateCount;
    }

    public int getPrivateCount() {
        return privateCount;
    }

    public int getPublicTaskCount() {
        return publicCount;
    }

    public int getPublicCount() {
        return publicCount;
    }

    public ArrayList<String> getLabelList() {
        return labelList;
    }

    public ArrayList<Double> getMyList() {
        return myList;
    }

    public ArrayList<Double> getAverageList() {
        return averageList;
    }
}
