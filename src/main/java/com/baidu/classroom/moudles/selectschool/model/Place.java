package com.baidu.classroom.moudles.selectschool.model;

import java.io.Serializable;

/**
 * A province, city or district of the local region tree. Top-level places have no parent code.
 */
public class Place implements Serializable {

    private String code;
    private String name;
    private String parentCode;

    public Place(String code, String name, String parentCode) {
        this.code = code;
        this.name = name;
        this.parentCode = parentCode;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParentCode() {
        return parentCode;
    }
}
