/*
 * Gson fills each field from its SerializedName, and the alternate names let one class read both
 * reply shapes: for example, task_statistic and task_statistics both land in taskStatistic. A part
 * missing from a reply stays null, so callers must check each part before use.
 */
package com.baidu.classroom.model.statistic;

import com.baidu.classroom.model.task.TaskModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A student's statistics, for one classroom or over all of them (the overall reply carries only
 * the submission and public parts).
 */
public class ClassroomStatistics {

    @SerializedName(value = "task_statistic", alternate = "task_statistics")
    private TaskStatistics taskStatistic;
    @SerializedName(value = "public_task_statistic", alternate = "public_statistics")
    private TaskStatistics publicTaskStatistic;
    @SerializedName("score_rate_statistic")
    private TaskStatistics scoreRateStatistic;
    @SerializedName("excellent_statistic")
    private TaskStatistics excellentStatistic;
    @SerializedName("stored_top_list")
    private ArrayList<TaskModel> storedTopList;
    @SerializedName("admired_top_list")
    private ArrayList<TaskModel> admiredTopList;

    public TaskStatistics getTaskStatistic() {
        return taskStatistic;
    }

    /**
     * Returns the same object as getTaskStatistic; getPublicStatistics likewise returns the same
     * object as getPublicTaskStatistic.
     */
    public TaskStatistics getTaskStatistics() {
        return taskStatistic;
    }

    public TaskStatistics getPublicTaskStatistic() {
        return publicTaskStatistic;
    }

    public TaskStatistics getPublicStatistics() {
        return publicTaskStatistic;
    }

    public TaskStatistics getScoreRateStatistic() {
        return scoreRateStatistic;
    }

    public TaskStatistics getExcellentStatistic() {
        return excellentStatistic;
    }

    public ArrayList<TaskModel> getStoredTopList() {
        return storedTopList;
    }

    public ArrayList<TaskModel> getAdmiredTopList() {
        return admiredTopList;
    }
}
