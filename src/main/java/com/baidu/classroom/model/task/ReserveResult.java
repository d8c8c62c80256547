package com.baidu.classroom.model.task;

/**
 * Reply of a store or un-store: the result's new store count.
 */
public class ReserveResult {

    private long count;
    private long stored_num;

    public long getCount() {
        return count;
    }

    public long getReserveCount() {
        return stored_num != 0 ? stored_num : count;
    }
}
