/*
 * Holds one task's stored records. count is a separate field from the reply and is not computed
 * from records.size().
 */
package com.baidu.classroom.model.reserved;

import java.util.ArrayList;

/**
 * My stored results of one task.
 */
public class TaskGroup {

    private long task_id;
    private String title;
    private int count;
    private ArrayList<ReservedRecord> records;

    public long getTaskId() {
        return task_id;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<ReservedRecord> getRecords() {
        return records;
    }
}
