/*
 * Holds the signed-in user's id, role, names, sex and avatar with plain getters and setters. The
 * avatar has a getter but no setter, and identity and sex are ints whose codes are listed on their
 * fields.
 */
package com.evrira.doyao.skeleton.account;

import com.evrira.doyao.skeleton.model.BaseModel;

/**
 * The signed-in user as the server's common/login answers it.
 */
public class Account extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String user_id;
    /** 1 teacher, otherwise student */
    private int identity;
    private String name;
    private String real_name;
    /** 0 unknown, 1 male, 2 female */
    private int sex;
    private String avatar;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Compare with 1 to tell a teacher; every other value means a student.
     */
    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }
}
