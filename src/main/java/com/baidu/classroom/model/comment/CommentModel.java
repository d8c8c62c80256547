package com.baidu.classroom.model.comment;

/**
 * A comment on a result; a reply names the user it answers. Line count and expanded state are
 * the list's own display state.
 */
public class CommentModel {

    private long id;
    private String user_id;
    private String name;
    private String avatar;
    private String content;
    private String reply_uid;
    private String reply_name;
    private long created_at;

    private transient int lineCount;
    private transient boolean expanded;

    public long getId() {
        return id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getReplyName() {
        return reply_name;
    }

    public long getCreateTime() {
        return created_at;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
