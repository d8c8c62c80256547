package com.baidu.classroom.moudles.selectschool.model;

/**
 * The select-school chain's model as the account screen starts it; it comes back holding the
 * chosen school.
 */
public class SchoolSelection extends SelectModel {

    private School school;

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }
}
