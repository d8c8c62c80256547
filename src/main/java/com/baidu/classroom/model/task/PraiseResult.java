package com.baidu.classroom.model.task;

/**
 * Reply of a praise: the result's new praise count.
 */
public class PraiseResult {

    private long count;
    private long admired_num;

    public long getCount() {
        return count;
    }

    public long getPraiseCount() {
        return admired_num != 0 ? admired_num : count;
    }
}
