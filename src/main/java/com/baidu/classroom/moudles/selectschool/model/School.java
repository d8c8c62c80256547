/*
 * A school as a read-only pair of a numeric id and a display name; the school adapter uses the id
 * as its row id.
 */
package com.baidu.classroom.moudles.selectschool.model;

import java.io.Serializable;

/**
 * One school of common/my/schoolList.
 */
public class School implements Serializable {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
