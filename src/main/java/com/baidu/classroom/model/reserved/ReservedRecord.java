/*
 * Read-only record of one stored result. The fields keep the reply's snake_case names and the
 * getters expose them under other names; for example, getUseTime returns duration_num and
 * getAttachCount returns attachment_num.
 */
package com.baidu.classroom.model.reserved;

/**
 * A stored result, as listed in my collection.
 */
public class ReservedRecord {

    private long result_id;
    private long task_id;
    private long task_map_id;
    private String user_name;
    private String user_avatar;
    private String content;
    private long duration_num;
    private long created_at;
    /**
     * Only the number of attachments is kept; the attachments themselves are not carried.
     */
    private int attachment_num;

    public long getResultId() {
        return result_id;
    }

    public long getTaskId() {
        return task_id;
    }

    public long getTaskMapId() {
        return task_map_id;
    }

    public String getName() {
        return user_name;
    }

    public String getAvatar() {
        return user_avatar;
    }

    public String getContent() {
        return content;
    }

    public long getUseTime() {
        return duration_num;
    }

    public long getCreateTime() {
        return created_at;
    }

    public int getAttachCount() {
        return attachment_num;
    }
}
