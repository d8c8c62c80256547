/*
 * Holds the user's extended profile: id, token, names, sex, avatar, QQ number and school. The id
 * and token have getters only, name and avatar have neither getter nor setter, and the rest can be
 * read and set. The nested AccountCallBack reports whether fetching the account worked.
 */
package com.evrira.doyao.skeleton.account;

import com.evrira.doyao.skeleton.model.BaseModel;

/**
 * The user's extended information as the server's common/my/info answers it.
 */
public class AccountDetail extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String user_id;
    private String token;
    private String name;
    private String real_name;
    private int sex;
    private String avatar;
    private String qq;
    /**
     * The school id is a long, unlike the string user id.
     */
    private long school_id;
    private String school_name;

    /**
     * Told whether the account could be had.
     */
    public interface AccountCallBack {
        void getAccountCallSuccese();

        void getAccountFail();
    }

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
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

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public long getSchool_id() {
        return school_id;
    }

    public void setSchool_id(long school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }
}
